/*
 * Stores and loads SymptomType records in the reactioneventtype table for one account, and turns
 * sync payloads into them. Incoming JSON is first parsed into light entries that hold only the id
 * and last-modified time, with the raw object kept beside them. insertJson and replace later parse
 * that object fully, and replace also moves reaction and analysisconfig references from the old
 * row id to the new one. Local edits go through save, which stamps the time and sets syncStatus 0
 * so that getUnsyncedJson picks the row up. getLastModified reads the newest time among rows with
 * syncStatus 1. The database handle is a static field shared by every instance, while
 * getLastModified and replace's reference updates use EncryptedDbAdapter's database instead.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.SymptomType;
import app.model.SyncEntity;

/**
 * Performs data access on ReactionEventType table
 */
public class ReactionEventTypeDao implements ServingSizeStore {

    /**
     * Static, so the handle passed to the most recent constructor is the one every instance uses
     * for update, insert, the deletes and the getById, findByUuid and queryWhere reads.
     */
    private static SQLiteDatabase database;
    /**
     * Account whose id limits queries through the user_id column and is stamped as groupId on
     * every parsed entry.
     */
    private Account session;

    public ReactionEventTypeDao(SQLiteDatabase database, Account session) {
        this.database = database;
        this.session = session;
    }

    public Account getSession() {
        return this.session;
    }

    /**
     * Creates a symptom type from a JSON object, reading only its id and last modification date
     */
    private SymptomType parseSimple(JSONObject json) throws JSONException {
        SymptomType symptomType = new SymptomType();
        symptomType.uuid = json.getString("id");
        symptomType.lastModified = new Date(json.getLong("lastModified"));
        // groupId comes from the session, not the JSON, so parsed entries belong to the current
        // account; a missing "id" or "lastModified" key throws JSONException to the caller, and
        // lastModified is read as epoch milliseconds.
        symptomType.groupId = this.session.id;

        return symptomType;
    }

    /**
     * Builds a full SymptomType from a server object; any missing or mistyped key makes a getter
     * throw JSONException, which reaches insertJson or replace. isTracked, weight, iconName and
     * categoryId are not read and keep SymptomType's defaults.
     */
    private SymptomType parseDetailed(JSONObject json) throws JSONException {
        SymptomType symptomType = new SymptomType();
        symptomType.groupId = this.session.id;
        symptomType.uuid = json.getString("id");
        symptomType.lastModified = new Date(json.getLong("lastModified"));
        symptomType.deleted = json.getBoolean("deleted");
        symptomType.name = json.getString("name");
        symptomType.position = json.getInt("position");
        // Status 1 means the row matches the server, so getUnsyncedJson skips it and
        // getLastModified counts it.
        symptomType.syncStatus = 1;
        // isBuiltIn, stored as isarchived, mirrors the deleted flag: an entry with deleted true is
        // written with isarchived true.
        symptomType.isBuiltIn = symptomType.deleted;
        // isVisible, stored as isselected, starts false for each server-parsed entry.
        symptomType.isVisible = false;
        // isSymptom is false exactly for the entries isSyncable recognises, and true for everything
        // else.
        symptomType.isSymptom = isSyncable(symptomType.name, symptomType.uuid);

        return symptomType;
    }

    // False for the built-in entries, matched by name or by their fixed uuid
    private boolean isSyncable(String symptom, String uuid) {
        // Comparisons ignore case, so a name of "sleep QUALITY" returns false; a name such as
        // "Headache" with any other uuid returns true.
        if (symptom.equalsIgnoreCase("Bowel Movement") || symptom.equalsIgnoreCase("Sleep Quality") || symptom.equalsIgnoreCase("Energy") || uuid.equalsIgnoreCase("dd1d0031-d558-47a0-a4c5-f6a6fa545fb8")) {
            return false;
        }
        return true;
    }

    @Override
    public ArrayList parseObjects(JSONObject json) {
        ArrayList objects = new ArrayList();
        try {
            JSONArray jsonArray = json.getJSONArray("objects");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                SyncEntity symptomType = parseSimple(object);
                if (symptomType != null) {
                    symptomType.json = object;
                    objects.add(symptomType);
                }
            }
        } catch (JSONException e) {
        }
        return objects;
    }

    @Override
    public ArrayList parseSuccess(JSONObject json) {
        ArrayList objects = new ArrayList();
        try {
            JSONArray jsonArray = json.getJSONArray("success");
            for (int i = 0; i < jsonArray.length(); i++) {
                objects.add(parseSimple((JSONObject) jsonArray.get(i)));
            }
        } catch (JSONException e) {
        }
        return objects;
    }

    @Override
    public boolean update(SyncEntity object) {
        SymptomType symptomType = (SymptomType) object;
        boolean result = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("uuid", symptomType.uuid);
        // lastModified must be non-null here; it is stored as epoch milliseconds.
        initialValues.put("lastmodified", symptomType.lastModified.getTime());
        initialValues.put("syncstatus", symptomType.syncStatus);
        initialValues.put("deleted", symptomType.deleted);
        initialValues.put("isarchived", symptomType.isBuiltIn);
        initialValues.put("isselected", symptomType.isVisible);
        initialValues.put("issymptom", symptomType.isSymptom);
        initialValues.put("lastanalysis", symptomType.isTracked);
        initialValues.put("name", symptomType.name);
        initialValues.put("position", symptomType.position);
        initialValues.put("reportcount", symptomType.weight);
        initialValues.put("quantitymeasure", symptomType.iconName);
        initialValues.put("user_id", symptomType.groupId);
        initialValues.put("languages_id", symptomType.categoryId);
        try {
            result = database.update("reactioneventtype", initialValues, "_id=" + symptomType.id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Date getLastModified() {
        String sql = "SELECT lastmodified FROM reactioneventtype WHERE user_id=" + session.id + " AND syncstatus = 1 ORDER BY lastmodified DESC LIMIT 1";
        Cursor cursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(sql, null);
        long lastModified = 0;
        if (cursor.moveToFirst()) {
            lastModified = cursor.getLong(0);
        }
        cursor.close();

        return new Date(lastModified);
    }

    @Override
    public long insertJson(SyncEntity object) throws JSONException {
        return insert(parseDetailed(object.json));
    }

    @Override
    public boolean replace(SyncEntity object, SyncEntity json) throws JSONException {
        // Captured before the insert so the references can still be matched against the old id.
        long symptomTypeId = object.id;
        SymptomType symptomType = parseDetailed(json.json);
        if (symptomType != null) {
            deleteById(object.id);
            symptomType.syncStatus = 1;
            symptomType.id = insert(symptomType);
            // also update any references to our old symptomtype
            String sql = "UPDATE reaction SET reactioneventtype_id=" + symptomType.id + " WHERE reactioneventtype_id=" + symptomTypeId;
            EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql);
            sql = "UPDATE analysisconfig SET reactioneventtype_id=" + symptomType.id + " WHERE reactioneventtype_id=" + symptomTypeId;
            EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql);
        }
        return true;
    }

    /**
     * Inserts a SymptomType into the table
     *
     * @param object the SymptomType to insert
     * @return insert ID or -1 in case of errors
     */
    public long insert(SyncEntity object) {
        SymptomType symptomType = (SymptomType) object;
        // Casting a null argument yields null, so null returns -1 without touching the database.
        if (symptomType == null) {
            return -1;
        }
        long result = -1;

        ContentValues initialValues = new ContentValues();
        initialValues.put("uuid", symptomType.uuid);
        initialValues.put("lastmodified", symptomType.lastModified.getTime());
        initialValues.put("syncstatus", symptomType.syncStatus);
        initialValues.put("deleted", symptomType.deleted);
        initialValues.put("isarchived", symptomType.isBuiltIn);
        initialValues.put("isselected", symptomType.isVisible);
        initialValues.put("issymptom", symptomType.isSymptom);
        initialValues.put("lastanalysis", symptomType.isTracked);
        initialValues.put("name", symptomType.name);
        initialValues.put("position", symptomType.position);
        initialValues.put("reportcount", symptomType.weight);
        initialValues.put("quantitymeasure", symptomType.iconName);
        initialValues.put("user_id", symptomType.groupId);
        initialValues.put("languages_id", symptomType.categoryId);

        try {
            // SQLiteDatabase.insert returns the new row id or -1 on failure; a thrown exception
            // also leaves -1.
            result = database.insert("reactioneventtype", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts a SymptomType into the table within a transaction
     *
     * @param symptomType
     * @return insert ID or -1 in case of errors
     */
    public long insertInTransaction(SymptomType symptomType) {
        long result = -1;
        // insert catches its own exceptions, so setTransactionSuccessful is reached and the
        // transaction commits even when the result is -1; endTransaction in finally closes it in
        // every case.
        EncryptedDbAdapter.beginTx(database);

        try {
            result = insert(symptomType);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Deletes an entry from the table based on its ID
     *
     * @param id
     * @return true if at least one row has been deleted, false otherwise
     */
    public boolean deleteById(long id) {
        boolean result = false;
        try {
            // Matches on _id alone, without the user filter used elsewhere.
            result = database.delete("reactioneventtype", "_id=" + id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes all symptom types of the current user
     *
     * @return true if at least one row has been deleted, false otherwise
     */
    public boolean deleteAllForUser() {
        boolean result = false;
        try {
            // Removes every row of the session's user, including rows flagged deleted.
            result = database.delete("reactioneventtype", "user_id=" + session.id, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the row with this _id only when its deleted column is 0, otherwise null; not limited
     * to the session's user. Each integer flag column is read as true when it is nonzero.
     */
    public SymptomType getById(long id) {
        Cursor cursor = database.query(true, "reactioneventtype", new String[]{"_id", "uuid", "lastmodified", "syncstatus", "deleted", "isarchived", "isselected", "issymptom", "lastanalysis", "name", "position", "reportcount", "quantitymeasure", "user_id", "languages_id"}, "_id=" + id + " AND deleted=0",
                null, null, null, null, null);
        SymptomType symptomType = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                boolean isArchived = cursor.getInt(cursor.getColumnIndex("isarchived")) != 0;
                boolean isSelected = cursor.getInt(cursor.getColumnIndex("isselected")) != 0;
                boolean isSymptom = cursor.getInt(cursor.getColumnIndex("issymptom")) != 0;
                boolean isLastAnalysis = cursor.getInt(cursor.getColumnIndex("lastanalysis")) != 0;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int position = cursor.getInt(cursor.getColumnIndex("position"));
                int reportCount = cursor.getInt(cursor.getColumnIndex("reportcount"));
                String icon = cursor.getString(cursor.getColumnIndex("quantitymeasure"));
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                long categoryId = cursor.getLong(cursor.getColumnIndex("languages_id"));
                symptomType = new SymptomType(rowId, new Date(lastModified), syncStatus, deleted, uuid, isArchived, isSelected,
                        isSymptom, isLastAnalysis, name, position, reportCount, userId, categoryId, icon);
            }
            cursor.close();
        }
        return symptomType;
    }

    @Override
    public SymptomType findByUuid(String uuid) {
        // Looks up by uuid within the session's user and, unlike getById, also returns rows
        // flagged deleted. Single quotes are doubled, so a'b is matched as 'a''b', and a null uuid
        // becomes the text "null" through String.valueOf. The first matching row is returned, or
        // null if none matches.
        Cursor cursor = database.query(true, "reactioneventtype", new String[]{"_id", "uuid", "lastmodified", "syncstatus", "deleted", "isarchived", "isselected", "issymptom", "lastanalysis", "name", "position", "reportcount", "quantitymeasure", "user_id", "languages_id"}, "uuid='" + String.valueOf(uuid).replace("'", "''") + "' AND user_id=" + session.id,
                null, null, null, null, null);
        SymptomType symptomType = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                boolean isArchived = cursor.getInt(cursor.getColumnIndex("isarchived")) != 0;
                boolean isSelected = cursor.getInt(cursor.getColumnIndex("isselected")) != 0;
                boolean isSymptom = cursor.getInt(cursor.getColumnIndex("issymptom")) != 0;
                boolean isLastAnalysis = cursor.getInt(cursor.getColumnIndex("lastanalysis")) != 0;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int position = cursor.getInt(cursor.getColumnIndex("position"));
                int reportCount = cursor.getInt(cursor.getColumnIndex("reportcount"));
                String icon = cursor.getString(cursor.getColumnIndex("quantitymeasure"));
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                long categoryId = cursor.getLong(cursor.getColumnIndex("languages_id"));
                symptomType = new SymptomType(id, new Date(lastModified), syncStatus, deleted, uuid, isArchived, isSelected,
                        isSymptom, isLastAnalysis, name, position, reportCount, userId, categoryId, icon);
            }
            cursor.close();
        }
        return symptomType;
    }

    /**
     * where is a raw SQL selection passed unchanged, and null selects every row. The loop runs
     * getCount times, advancing with moveToNext, and an empty result gives an empty list.
     */
    public ArrayList queryWhere(String where) {
        ArrayList<SymptomType> symptomTypes = new ArrayList<>();
        Cursor cursor;
        cursor = database.query("reactioneventtype", new String[]{"_id", "uuid", "lastmodified", "syncstatus", "deleted", "isarchived", "isselected", "issymptom", "lastanalysis", "name", "position", "reportcount", "quantitymeasure", "user_id", "languages_id"}, where, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                for (int i = 0; i < cursor.getCount(); i++) {
                    SymptomType symptomType = null;
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                    int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                    boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                    boolean isArchived = cursor.getInt(cursor.getColumnIndex("isarchived")) != 0;
                    boolean isSelected = cursor.getInt(cursor.getColumnIndex("isselected")) != 0;
                    boolean isSymptom = cursor.getInt(cursor.getColumnIndex("issymptom")) != 0;
                    boolean isLastAnalysis = cursor.getInt(cursor.getColumnIndex("lastanalysis")) != 0;
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int position = cursor.getInt(cursor.getColumnIndex("position"));
                    int reportCount = cursor.getInt(cursor.getColumnIndex("reportcount"));
                    String icon = cursor.getString(cursor.getColumnIndex("quantitymeasure"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    long categoryId = cursor.getLong(cursor.getColumnIndex("languages_id"));
                    symptomType = new SymptomType(id, new Date(lastModified), syncStatus, deleted, uuid, isArchived, isSelected,
                            isSymptom, isLastAnalysis, name, position, reportCount, userId, categoryId, icon);
                    symptomTypes.add(symptomType);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return symptomTypes;
    }

    /**
     * Runs saveWithoutTransaction inside a transaction and returns update's result.
     */
    public boolean save(SymptomType symptomType, boolean calculateLastModified) {
        boolean result = false;
        EncryptedDbAdapter.beginTx(database);
        try {
            result = saveWithoutTransaction(symptomType, calculateLastModified);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    public boolean saveWithoutTransaction(SymptomType symptomType, boolean calculateLastModified) {
        // With the flag set, the row gets the current time and status 0, so getUnsyncedJson
        // uploads it; with false, both fields stay as they are, for example status 1 after a
        // server change is applied.
        if (calculateLastModified) {
            symptomType.lastModified = new Date();
            symptomType.syncStatus = 0;
        }
        return update(symptomType);
    }

    public JSONArray getUnsyncedJson() {
        // Includes rows flagged deleted, since the selection does not filter on that column;
        // entries whose toJson returns null are skipped.
        ArrayList<SymptomType> symptomTypes = queryWhere("syncstatus = 0 AND user_id=" + session.id);
        JSONArray json = new JSONArray();
        for (SymptomType symptomType : symptomTypes) {
            JSONObject jsonObject = symptomType.toJson();
            if (jsonObject != null) {
                json.put(jsonObject);
            }
        }
        return json;
    }
}
