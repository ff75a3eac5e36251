/*
 * Stores per-user analysis filter settings in the analysisconfig table and converts them to and
 * from sync JSON. Incoming sync data first passes through parseObjects or parseSuccess, which read
 * only id and lastModified. insertJson and replace later build full filters with fromJson, which
 * turns a symptom UUID into a local id through a lazily built ReactionEventTypeDao. Local edits go
 * through saveEntry, which marks rows with syncstatus 0 so that getUnsyncedJson picks them up,
 * while getLastModified reports the newest row marked 1. getOrCreate returns the newest filter for
 * a user and reaction type, inserting a default when none exists.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.SyncEntity;

public class AnalysisConfigRepository implements ServingSizeStore {
    private SQLiteDatabase database;
    /**
     * Built on first use by fromJson, or by getOrCreate for a type other than -1, then reused for
     * every later lookup.
     */
    private ReactionEventTypeDao symptomCache = null;
    /**
     * Its id is the user filter in the queries here and is the value fromJson stores for the
     * user_id column.
     */
    private Account userProvider;

    public AnalysisConfigRepository(SQLiteDatabase database, Account userProvider) {
        this.database = database;
        this.userProvider = userProvider;
    }

    /**
     * Reads the "objects" array into header-only filters and attaches each element's full JSON for
     * a later insertJson or replace. A JSONException, such as a missing key, ends the loop
     * quietly, and the entries parsed before it stay in the list.
     */
    @Override // analysis.ServingSizeStore
    public ArrayList parseObjects(JSONObject items) {
        ArrayList list = new ArrayList();
        try {
            JSONArray itemsArray = items.getJSONArray("objects");
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject foodJson = (JSONObject) itemsArray.get(i);
                SyncEntity f = fromJsonHeader(foodJson);
                if (f != null) {
                    // insertJson and replace parse this stored JSON, not the header fields.
                    f.json = foodJson;
                    list.add(f);
                }
            }
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * Like parseObjects but reads the "success" array and attaches no JSON, so these entries carry
     * only uuid and lastModified.
     */
    @Override // analysis.ServingSizeStore
    public ArrayList parseSuccess(JSONObject items) {
        ArrayList list = new ArrayList();
        try {
            JSONArray itemsArray = items.getJSONArray("success");
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject foodJson = (JSONObject) itemsArray.get(i);
                list.add(fromJsonHeader(foodJson));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * Missing "id" or "lastModified" throws JSONException to the caller; lastModified is epoch
     * milliseconds.
     */
    private AnalysisFilter fromJsonHeader(JSONObject json) throws JSONException {
        AnalysisFilter f = new AnalysisFilter();
        f.uuid = json.getString("id");
        f.lastModified = new Date(json.getLong("lastModified"));
        return f;
    }

    /**
     * Builds a complete filter from server JSON. Any missing key throws JSONException, and the
     * filter comes back marked as synced.
     */
    private AnalysisFilter fromJson(JSONObject json) throws JSONException {
        AnalysisFilter f = new AnalysisFilter();
        // Uses the adapter's shared database, not the one passed to this repository.
        if (this.symptomCache == null) {
            this.symptomCache = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), this.userProvider);
        }
        f.uuid = json.getString("id");
        f.lastModified = new Date(json.getLong("lastModified"));
        f.deleted = json.getBoolean("deleted");
        // 1 marks a row as matching the server; getLastModified reads only such rows and
        // getUnsyncedJson skips them.
        f.syncStatus = 1;
        String typeUuid = json.getString("symptom");
        // "-1" is stored as is, without a lookup. A UUID with no local match leaves symptomId as
        // the constructor set it.
        if (typeUuid.equalsIgnoreCase("-1")) {
            f.symptomId = -1L;
        } else {
            SyncEntity type = this.symptomCache.findByUuid(typeUuid);
            if (type != null) {
                f.symptomId = type.id;
            }
        }
        f.analysisWindow = json.getInt("analysisWindow");
        f.confidenceSetting = json.getInt("confidenceSetting");
        f.greaterThan = json.getBoolean("greaterThan");
        f.intensityThreshold = json.getInt("intensityThreshold");
        f.startAnalysisDate = json.getLong("startAnalysisDate");
        f.endAnalysisDate = json.getLong("endAnalysisDate");
        f.useDateRange = json.getBoolean("useDateRange");
        f.useIntensity = json.getBoolean("useIntensity");
        f.periodPreset = json.getInt("periodPreset");
        // updateTime holds the owning user's id; insertEntry and update write it to user_id.
        f.updateTime = this.userProvider.id;
        return f;
    }

    /**
     * Overwrites every column of the row whose _id equals entry.id. Returns true only if at least
     * one row changed; an exception is printed and yields false.
     */
    @Override // analysis.ServingSizeStore
    public boolean update(SyncEntity entry) {
        AnalysisFilter source = (AnalysisFilter) entry;
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("lastmodified", Long.valueOf(source.lastModified.getTime()));
        values.put("syncstatus", Integer.valueOf(source.syncStatus));
        values.put("deleted", Boolean.valueOf(source.deleted));
        values.put("uuid", source.uuid);
        values.put("foodtype", Integer.valueOf(source.minIntensity));
        values.put("resultlisttype", Integer.valueOf(source.maxIntensity));
        values.put("useintensity", Boolean.valueOf(source.useIntensity));
        values.put("analysiswindow", Integer.valueOf(source.analysisWindow));
        values.put("startanalysisdate", Long.valueOf(source.startAnalysisDate));
        values.put("endanalysisdate", Long.valueOf(source.endAnalysisDate));
        values.put("usedaterange", Boolean.valueOf(source.useDateRange));
        values.put("intensitythreshold", Integer.valueOf(source.intensityThreshold));
        values.put("greaterThan", source.greaterThan);
        values.put("periodpreset", Integer.valueOf(source.periodPreset));
        values.put("confidencesetting", Integer.valueOf(source.confidenceSetting));
        values.put("binaryscope", Integer.valueOf(source.frequency));
        values.put("user_id", Long.valueOf(source.updateTime));
        values.put("reactioneventtype_id", Long.valueOf(source.symptomId));
        try {
            // The id is concatenated into the clause; an id with no row gives 0 and so false.
            if (this.database.update("analysisconfig", values, "_id=" + source.id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the newest lastmodified among the current user's synced rows. With no such row it
     * returns the epoch (new Date(0)).
     */
    @Override // analysis.ServingSizeStore
    public Date getLastModified() {
        long lastModified = 0;
        // Reads through the adapter's shared database, not this.database.
        Cursor cursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery("SELECT lastmodified FROM analysisconfig WHERE user_id=" + this.userProvider.id + " AND syncstatus = 1 ORDER BY lastmodified DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            lastModified = cursor.getLong(0);
        }
        cursor.close();
        return new Date(lastModified);
    }

    /**
     * Parses the JSON attached by parseObjects and inserts it, returning the new row id or -1.
     */
    @Override // analysis.ServingSizeStore
    public long insertJson(SyncEntity source) throws JSONException {
        return insertEntry(fromJson(source.json));
    }

    @Override // analysis.ServingSizeStore
    public SyncEntity findByUuid(String uuid) {
        // Quotes are doubled so the value cannot break out of the SQL string literal.
        return queryOne("uuid='" + String.valueOf(uuid).replace("'", "''") + "' AND user_id=" + this.userProvider.id);
    }

    /**
     * Runs a DISTINCT select with the caller's raw where clause and maps only the first row; no
     * match gives null.
     */
    private AnalysisFilter queryOne(String where) {
        AnalysisFilter entry = null;
        Cursor cursor = this.database.query(true, "analysisconfig", new String[]{"_id", "lastmodified", "syncstatus", "deleted", "uuid", "foodtype", "resultlisttype", "useintensity", "analysiswindow", "startanalysisdate", "endanalysisdate", "usedaterange", "intensitythreshold", "greaterThan", "periodpreset", "confidencesetting", "binaryscope", "user_id", "reactioneventtype_id"}, where, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry = mapCursor(cursor);
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Looks up columns by name, so the projection order in queryOne and queryList does not matter.
     */
    private AnalysisFilter mapCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
        int syncstatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
        // Booleans come back as integers; any non-zero value reads as true.
        boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        int foodType = cursor.getInt(cursor.getColumnIndex("foodtype"));
        int graphType = cursor.getInt(cursor.getColumnIndex("resultlisttype"));
        boolean useIntensity = cursor.getInt(cursor.getColumnIndex("useintensity")) != 0;
        int analysisWindow = cursor.getInt(cursor.getColumnIndex("analysiswindow"));
        long startAnalysisDate = cursor.getLong(cursor.getColumnIndex("startanalysisdate"));
        long endAnalysisDate = cursor.getLong(cursor.getColumnIndex("endanalysisdate"));
        boolean useDateRange = cursor.getInt(cursor.getColumnIndex("usedaterange")) != 0;
        int intensityThreshold = cursor.getInt(cursor.getColumnIndex("intensitythreshold"));
        boolean greaterThan = cursor.getInt(cursor.getColumnIndex("greaterThan")) != 0;
        int periodPreset = cursor.getInt(cursor.getColumnIndex("periodpreset"));
        int confidenceSetting = cursor.getInt(cursor.getColumnIndex("confidencesetting"));
        int binaryScope = cursor.getInt(cursor.getColumnIndex("binaryscope"));
        long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        long symptomId = cursor.getLong(cursor.getColumnIndex("reactioneventtype_id"));
        Date lastModifiedDate = new Date(lastModified);
        return new AnalysisFilter(id, lastModifiedDate, syncstatus, deleted, uuid, foodType, graphType, useIntensity, analysisWindow, startAnalysisDate, endAnalysisDate, useDateRange, intensityThreshold, periodPreset, confidenceSetting, binaryScope, Boolean.valueOf(greaterThan), userId, symptomId);
    }

    /**
     * Rebuilds the row from incoming JSON but keeps the local symptomId and user from current. The
     * result is true whenever fromJson does not throw.
     */
    @Override // analysis.ServingSizeStore
    public boolean replace(SyncEntity current, SyncEntity entry) throws JSONException {
        AnalysisFilter unit = fromJson(entry.json);
        if (unit != null) {
            AnalysisFilter originalAnalysisFilter = (AnalysisFilter) current;
            // The incoming symptom lookup result is discarded in favour of the local value.
            unit.symptomId = originalAnalysisFilter.symptomId;
            unit.updateTime = originalAnalysisFilter.updateTime;
            unit.syncStatus = 1;
            // Delete then insert, so the row gets a new _id, and unit.id is updated to match.
            deleteById(originalAnalysisFilter.id);
            unit.id = insertEntry(unit);
        }
        return true;
    }

    /**
     * Writes the same column set as update into a new row. Returns -1 for a null entry or when an
     * exception is caught, otherwise the insert result.
     */
    public long insertEntry(SyncEntity entry) {
        long id = -1;
        if (entry == null) {
            return -1L;
        }
        AnalysisFilter source = (AnalysisFilter) entry;
        ContentValues values = new ContentValues();
        values.put("lastmodified", Long.valueOf(source.lastModified.getTime()));
        values.put("syncstatus", Integer.valueOf(source.syncStatus));
        values.put("deleted", Boolean.valueOf(source.deleted));
        values.put("uuid", source.uuid);
        values.put("foodtype", Integer.valueOf(source.minIntensity));
        values.put("resultlisttype", Integer.valueOf(source.maxIntensity));
        values.put("useintensity", Boolean.valueOf(source.useIntensity));
        values.put("analysiswindow", Integer.valueOf(source.analysisWindow));
        values.put("startanalysisdate", Long.valueOf(source.startAnalysisDate));
        values.put("endanalysisdate", Long.valueOf(source.endAnalysisDate));
        values.put("usedaterange", Boolean.valueOf(source.useDateRange));
        values.put("intensitythreshold", Integer.valueOf(source.intensityThreshold));
        values.put("greaterThan", source.greaterThan);
        values.put("periodpreset", Integer.valueOf(source.periodPreset));
        values.put("confidencesetting", Integer.valueOf(source.confidenceSetting));
        values.put("binaryscope", Integer.valueOf(source.frequency));
        values.put("user_id", Long.valueOf(source.updateTime));
        values.put("reactioneventtype_id", Long.valueOf(source.symptomId));
        try {
            id = this.database.insert("analysisconfig", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Wraps insertEntry in a transaction that commits only if no exception escapes it;
     * endTransaction runs in every case.
     */
    public long insertInTransaction(AnalysisFilter entry) {
        EncryptedDbAdapter.beginTx(this.database);
        long id = -1;
        try {
            id = insertEntry(entry);
            // Without this mark, endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
        return id;
    }

    /**
     * Deletes by primary key; true only if a row was removed, and an exception yields false.
     */
    public boolean deleteById(long id) {
        boolean isDeleted = false;
        try {
            isDeleted = this.database.delete("analysisconfig", "_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Removes all rows of the current user; true if at least one was removed.
     */
    public boolean deleteForUser() {
        boolean isDeleted = false;
        try {
            isDeleted = this.database.delete("analysisconfig", "user_id=" + this.userProvider.id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Returns every row matching where, mapped in cursor order; an empty result gives an empty
     * list.
     */
    public ArrayList queryList(String where) {
        ArrayList<AnalysisFilter> list = new ArrayList<>();
        AnalysisFilter entry = null;
        Cursor cursor = this.database.query(true, "analysisconfig", new String[]{"_id", "lastmodified", "syncstatus", "deleted", "uuid", "foodtype", "resultlisttype", "useintensity", "analysiswindow", "startanalysisdate", "endanalysisdate", "usedaterange", "intensitythreshold", "greaterThan", "periodpreset", "confidencesetting", "binaryscope", "user_id", "reactioneventtype_id"}, where, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 0;
                // Steps exactly getCount rows, starting from the first row moveToFirst selected.
                while (i < cursor.getCount()) {
                    entry = mapCursor(cursor);
                    list.add(entry);
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the most recently modified filter for the user and reaction type, or inserts and
     * returns a default one.
     */
    public AnalysisFilter getOrCreate(long reactionTypeId, long userId) {
        // The ORDER BY rides inside the selection; because query gets null for orderBy, the built
        // SQL still ends with this ordering, so index 0 is the newest.
        ArrayList<AnalysisFilter> list = queryList("user_id=" + userId + " AND reactioneventtype_id=" + reactionTypeId + " ORDER BY lastmodified DESC");
        if (list.size() > 0) {
            return list.get(0);
        }
        // No stored config yet: create a default one from 1 February 2019 to the end of today.
        Calendar c = Calendar.getInstance();
        // Milliseconds keep the current value.
        c.set(Calendar.YEAR, 2019);
        c.set(Calendar.MONTH, Calendar.FEBRUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Date start = c.getTime();
        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, 23);
        c2.set(Calendar.MINUTE, 59);
        c2.set(Calendar.SECOND, 59);
        String uuid = null;
        Date end = c2.getTime();
        // Type -1 gets a fresh random UUID; any other type reuses its reaction type's UUID. An
        // unknown type leaves uuid null.
        if (reactionTypeId == -1) {
            uuid = UUID.randomUUID().toString();
        } else {
            if (this.symptomCache == null) {
                this.symptomCache = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), this.userProvider);
            }
            SyncEntity type = this.symptomCache.getById(reactionTypeId);
            if (type != null) {
                uuid = type.uuid;
            }
        }
        // An epoch lastModified with syncstatus 0 makes the default unsynced, so getUnsyncedJson
        // sends it.
        Date lastModified = new Date(0L);
        // In mapCursor's argument order: foodtype -1, resultlisttype -1, useintensity true,
        // analysiswindow 24, usedaterange false, intensitythreshold 1, periodpreset 0,
        // confidencesetting 0, binaryscope 7, greaterThan true.
        AnalysisFilter entry = new AnalysisFilter(-1L, lastModified, 0, false, uuid, -1, -1, true, 24, start.getTime(), end.getTime(), false, 1, 0, 0, 7, true, userId, reactionTypeId);
        // On a failed insert the returned entry carries id -1.
        entry.id = insertInTransaction(entry);
        return entry;
    }

    /**
     * Serializes each of the current user's rows with syncstatus 0 through toJsonObject; none
     * gives an empty array.
     */
    public JSONArray getUnsyncedJson() {
        ArrayList<AnalysisFilter> list = queryList("syncstatus = 0 AND user_id=" + this.userProvider.id);
        JSONArray array = new JSONArray();
        Iterator<AnalysisFilter> it = list.iterator();
        while (it.hasNext()) {
            AnalysisFilter entry = it.next();
            array.put(entry.toJsonObject(this.userProvider));
        }
        return array;
    }

    public Account getUserProvider() {
        return this.userProvider;
    }

    /**
     * With the flag set, stamps the current time and syncstatus 0 so the change is sent on the
     * next sync. Without it the stored sync state is rewritten unchanged.
     */
    public boolean saveEntry(AnalysisFilter entry, boolean shouldResetSyncStatus) {
        if (shouldResetSyncStatus) {
            entry.lastModified = new Date();
            entry.syncStatus = 0;
        }
        return update(entry);
    }

    /**
     * Same commit-or-roll-back wrapping as insertInTransaction, around saveEntry.
     */
    public boolean saveEntryInTransaction(AnalysisFilter entry, boolean shouldResetSyncStatus) {
        EncryptedDbAdapter.beginTx(this.database);
        boolean result = false;
        try {
            result = saveEntry(entry, shouldResetSyncStatus);
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
        return result;
    }
}
