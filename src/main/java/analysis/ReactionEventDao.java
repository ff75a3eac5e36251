/*
 * Maps the "reactionevent" table to Reaction2 objects for a sync store and creates the matching
 * child rows in the "reaction" table through ReactionDao. Incoming JSON is first split by
 * parseObjects or parseSuccess, which keep only id and lastModified plus the raw object.
 * insertJson or replace then hands that object to parseEvent, which writes the event row and one
 * reaction per symptom. The syncstatus column carries sync state: parsed rows get 1, markPending
 * sets 0, pendingAsJson exports the 0 rows and getLastModified reads the newest 1 row. reactionDao
 * and eventTypeDao are created lazily on the adapter's shared database by parseEvent or
 * deleteReactions.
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
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.SyncEntity;

public class ReactionEventDao implements ServingSizeStore
{
    /**
     * Used for event-table reads and writes, except in getLastModified, which queries the
     * adapter's shared database directly.
     */
    private SQLiteDatabase database;
    private Account user;
    /**
     * Null until parseEvent or deleteReactions first needs it; the constructor does not set it.
     */
    private ReactionDao reactionDao;
    private ReactionEventTypeDao eventTypeDao;

    public ReactionEventDao(SQLiteDatabase db, Account user) {
        this.database = db;
        this.user = user;
    }

    /**
     * Reads only the two sync keys; a missing "id" or "lastModified" throws JSONException to the
     * caller.
     */
    private Reaction2 parseMeta(JSONObject json) throws JSONException
    {
        Reaction2 meal = new Reaction2();
        meal.uuid = json.getString("id");
        meal.lastModified = new Date(json.getLong("lastModified"));
        return meal;
    }

    private Reaction2 parseEvent(JSONObject json) throws JSONException {

        Reaction2 reaction = new Reaction2();

        if (reactionDao == null) {
            reactionDao = new ReactionDao(EncryptedDbAdapter.getInstance().getDatabase(),
                    user);
        }
        if (eventTypeDao == null) {
            eventTypeDao = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(),
                    user);
        }

        reaction.uuid = json.getString("id");
        reaction.lastModified = new Date(json.getLong("lastModified"));
        reaction.deleted = json.getBoolean("deleted");
        // startTime and notes may be JSON null; a null start time causes the whole event to be
        // rejected below.
        reaction.timestamp = json.isNull("startTime") ? null : new Date(json.getLong("startTime"));
        reaction.notes = json.isNull("notes") ? null : json.getString("notes");
        // The value field is what insert writes into user_id, so it holds the account id.
        reaction.value = user.id;
        // 1 marks the row as not pending, so events taken from JSON are not returned by
        // pendingAsJson.
        reaction.syncStatus = 1;
        // Events with an empty uuid or no start time are neither stored nor given children;
        // returning null makes insertJson report -1 and replace skip its work.
        if (reaction.uuid.length() >= 1 && reaction.timestamp != null) {
            // The event row is inserted first because its row id becomes reactionevent_id on each
            // child reaction.
            reaction.id = insert(reaction);
            Date endTime = json.isNull("endTime") ? null : new Date(json.getLong("endTime"));
            // The millisecond difference is divided by 60000, so the stored value is whole
            // minutes: a start of 10:00 and an end of 11:30 differ by 5400000 ms, giving 90.
            // Without endTime it is 0.
            long durationInSecs = (endTime != null) ? (endTime.getTime() - reaction.timestamp.getTime()) / 60000 : 0;
            String reactionType = json.getString("type");
            // These three types carry one numeric "value" and become a single reaction whose type
            // is found by the type name itself; every other type lists its symptoms in a
            // "symptoms" array.
            if (reactionType.equalsIgnoreCase("Bowel Movement") ||
                    reactionType.equalsIgnoreCase("Energy") ||
                    reactionType.equalsIgnoreCase("Sleep Quality")){
                int intensity = json.getInt("value");
                long symptomId = 0;
                String where = "name='"+reactionType+
                        "' AND user_id="+user.id;
                ArrayList eventTypes = eventTypeDao.queryWhere(where);
                // Keeps 0 when the user has no type with that name.
                symptomId = (eventTypes.size() > 0) ? ((SymptomType)eventTypes.get(0)).id : symptomId;
                Reaction r = new Reaction();
                r.reactionEventTypeId = symptomId;
                r.intensity = intensity;
                r.duration = durationInSecs;
                r.reactionEventId = reaction.id;
                r.userId = user.id;
                reactionDao.insert(r);
            }
            else {
                JSONArray reactions = json.getJSONArray("symptoms");
                // Each array element becomes its own reaction, typed via fromJson and sharing the
                // event's duration, event id and user id.
                for (int i = 0; i < reactions.length(); i++) {
                    JSONObject s = (JSONObject) reactions.get(i);
                    Reaction hr = reactionDao.fromJson(s);
                    hr.duration = durationInSecs;
                    hr.reactionEventId = reaction.id;
                    hr.userId = user.id;
                    reactionDao.insert(hr);
                }
            }
        } else {
            reaction = null;
        }
        return reaction;
    }
    /**
     * Parse objects to SyncEntity list
     * @param json Object to parse
     * @return request result as SyncEntity list
     */
    @Override
    public ArrayList<SyncEntity> parseObjects(JSONObject json) {
        ArrayList<SyncEntity> items = new ArrayList<>();
        try {
            // A missing "objects" array or a non-object element ends parsing, but the entries
            // gathered so far are still returned.
            JSONArray objects = json.getJSONArray("objects");
            for (int i = 0; i < objects.length(); i++) {
                JSONObject obj = (JSONObject)objects.get(i);
                SyncEntity ses = parseMeta(obj);
                if (ses != null) {
                    // The raw object is kept so that insertJson or replace can parse the full
                    // event later.
                    ses.json = obj;
                    items.add(ses);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Parse the entities listed under "success"
     * @param json Object to parse
     * @return request result as SyncEntity list
     */
    @Override
    public ArrayList<SyncEntity> parseSuccess(JSONObject json) {
        ArrayList<SyncEntity> items = new ArrayList<>();
        try {
            // Any JSON error is dropped silently and the partial list is returned; each entry
            // holds only uuid and lastModified, with no json attached.
            JSONArray entities = json.getJSONArray("success");
            for (int i = 0; i < entities.length(); i++) {
                JSONObject entity = (JSONObject)entities.get(i);
                SyncEntity ses = parseMeta(entity);
                items.add(ses);
            }
        } catch (JSONException e) { }
        return items;
    }

    /**
     * Update existing item
     * @param t Item to update
     * @return Success
     */
    @Override
    public boolean update(SyncEntity t) {
        Reaction2 n = (Reaction2)t;
        boolean result = false;
        ContentValues values = new ContentValues();
        // These calls run outside the try, so a null lastModified or timestamp throws instead of
        // returning false.
        values.put("lastmodified", n.lastModified.getTime());
        values.put("uuid", n.uuid);
        values.put("datetime", n.timestamp.getTime());
        values.put("notes", n.notes);
        values.put("syncstatus", n.syncStatus);
        values.put("deleted", n.deleted);
        values.put("user_id", n.value);
        try {
            if (database.update("reactionevent", values,
                    "_id=" + n.id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get last modified date / newest timestamp
     * @return Date
     */
    @Override
    public Date getLastModified() {
        // Takes the newest lastmodified among this user's rows with syncstatus 1; with no such row
        // the result is the epoch, Date(0).
        String sql = "SELECT lastmodified FROM reactionevent";
        sql += " WHERE user_id="+user.id;
        sql += " AND syncstatus = 1";
        sql += " ORDER BY lastmodified DESC LIMIT 1";
        EncryptedDbAdapter dba = EncryptedDbAdapter.getInstance();
        SQLiteDatabase db = dba.getDatabase();
        Cursor c = db.rawQuery(sql, null);
        long lastModified = 0;
        if (c.moveToFirst()){
            lastModified = c.getLong(0);
        }
        c.close();
        return new Date(lastModified);
    }

    /**
     * Insert SyncEntity from JSON
     * @param element SyncEntity to insert
     * @return Insert ID
     */
    @Override
    public long insertJson(SyncEntity element) throws JSONException {
        Reaction2 reaction1 = parseEvent(element.json);
        return reaction1 == null ? -1 : reaction1.id;
    }

    /**
     * Replace existing entity (used for merge)
     * @param entity Old entity
     * @param newEntity New entity
     * @return Always true
     */
    @Override
    public boolean replace(SyncEntity entity, SyncEntity newEntity) throws JSONException {
        // Parsing the new JSON inserts a fresh event row with its reactions before anything old is
        // removed; if parsing returns null, nothing changes and true is still returned.
        SyncEntity node = parseEvent(newEntity.json);
        if (node != null) {
            // The old event row is deleted, then update rewrites the new row, matched by its fresh
            // id, with syncStatus 1, and finally the old event's reactions are deleted by the old
            // id.
            deleteById(entity.id);
            node.syncStatus = 1;
            update(node);
            deleteReactions((Reaction2) entity);
        }
        return true;
    }

    /**
     * Insert new reaction event
     * @param t Reaction event to insert
     * @return Should return insert id
     */
    public long insert(SyncEntity t) {
        long result = -1;
        // A null entity, as parseEvent can produce, yields -1 without touching the database.
        if (t == null) return result;
        Reaction2 m = (Reaction2)t;
        ContentValues values = new ContentValues();
        values.put("lastmodified", m.lastModified.getTime());
        values.put("syncstatus", m.syncStatus);
        values.put("deleted", m.deleted);
        values.put("uuid", m.uuid);
        // timestamp and lastModified must be set, since both are read outside the try.
        values.put("datetime", m.timestamp.getTime());
        values.put("notes", m.notes);
        values.put("user_id", m.value);
        try {
            result = database.insert("reactionevent", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * insert catches its own errors, so the transaction commits even when -1 comes back.
     */
    public long insertTransacted(Reaction2 n) {
        EncryptedDbAdapter.beginTx(database);
        long rowId = -1;
        try {
            rowId = insert(n);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }

    /**
     * Delete by id
     * @param id id to delete
     * @return True if entity was deleted
     */
    public boolean deleteById(long id) {
        boolean result = false;
        try {
            if (database.delete("reactionevent", "_id=" + id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delete all reaction events of the user
     */
    public boolean deleteAllForUser() {
        boolean result = false;
        try {
            if (database.delete("reactionevent", "user_id=" + user.id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteReactions(Reaction2 event){
        if(reactionDao == null){
            reactionDao = new ReactionDao(EncryptedDbAdapter.getInstance().getDatabase(),
                    user);
        }
        // Finds the event's reactions first, then deletes them one by one by id; an event with no
        // reactions changes nothing.
        String where = "reactionevent_id="+event.id;
        ArrayList<Reaction> reactions = reactionDao.findWhere(where);
        for (Reaction r: reactions) {
            reactionDao.deleteById(r.id);
        }
    }

    /*********************************
     * Complex queries
     *******************************/
    /**
     * Do a query
     * @param where Query where clause
     * @return result list of non deleted records
     */
    public ArrayList<SyncEntity> queryActive(String where) {
        // where must not be null. Example: "user_id=3" becomes "user_id=3 AND deleted=0", and an
        // empty string becomes just "deleted=0".
        if (where.length() > 0) {
            where += " AND deleted=0";
        } else {
            where = "deleted=0";
        }
        return queryAll(where);
    }
    /**
     * Do a query
     * @param where Query where clause
     * @return result list
     */
    public ArrayList<SyncEntity> queryAll(String where) {
        ArrayList<SyncEntity> items = new ArrayList<>();
        // Distinct rows ordered by datetime ascending; a null where returns the whole table.
        Cursor cursor = database.query(true, "reactionevent",
                new String[] { "_id", "lastmodified",
                        "syncstatus", "deleted",
                        "uuid", "datetime",
                        "notes", "user_id",
                },
                where, null, null, null, "datetime", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                    int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                    boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("datetime"));
                    String notes = cursor.getString(cursor.getColumnIndex("notes"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    Reaction2 se = new Reaction2(id, new Date(lastModified), syncStatus, deleted,
                            uuid, new Date(timestamp), notes, userId);
                    se.syncStatus = syncStatus;
                    items.add(se);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Find single reaction event by its uuid
     * @param uuid of prospective entity
     * @return SyncEntity
     */
    @Override
    public Reaction2 findByUuid(String uuid) {
        // The uuid is bound as an argument rather than concatenated; only the first matching row
        // is read, and null is returned when none matches.
        Cursor cursor = database.query(true, "reactionevent",
                new String[]{"_id", "lastmodified", "syncstatus",
                        "deleted", "uuid", "datetime", "notes", "user_id"},
                "uuid=?", new String[]{uuid}, null, null, null, null);
        Reaction2 se = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = (cursor.getLong(cursor.getColumnIndex("_id")));
                long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                long timestamp = cursor.getLong(cursor.getColumnIndex("datetime"));
                String notes = cursor.getString(cursor.getColumnIndex("notes"));
                int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                se = new Reaction2(id, new Date(lastModified), syncStatus,
                        deleted, uuid, new Date(timestamp), notes, userId);
                se.syncStatus = syncStatus;
            }
            cursor.close();
        }
        return se;
    }

    /**
     * The columns carry an "a." prefix, so table must be a FROM expression that aliases an
     * event-shaped table as a, such as a join; the result is the number of distinct rows.
     */
    public int countQuery(String table, String where) {
        int cnt = 0;
        Cursor cursor = database.query(true, table,
                new String[] { "a._id", "a.uuid",
                        "a.datetime", "a.user_id" },
                where, null, null, null, null, null);
        if (cursor != null) {
            cnt = cursor.getCount();
            cursor.close();
        }
        return cnt;
    }

    /**
     * Query table for a join
     * @param table Table to query
     * @param where Where clause
     * @return List of records
     */
    public ArrayList<SyncEntity> queryJoin(String table, String where) {
        ArrayList<SyncEntity> items = new ArrayList<>();
        // Same alias rule as countQuery; with no ordering given, rows come back in whatever order
        // the database returns them.
        Cursor cursor = database.query(true, table,
                new String[] { "a._id", "a.lastmodified",
                        "a.uuid", "a.datetime",
                        "a.notes", "a.syncstatus",
                        "a.deleted", "a.user_id" },
                where, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long lastModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
                    int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
                    boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
                    String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("datetime"));
                    String notes = cursor.getString(cursor.getColumnIndex("notes"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    Reaction2 meal = new Reaction2(id, new Date(lastModified), syncStatus, deleted,
                            uuid, new Date(timestamp), notes, userId);
                    meal.syncStatus = syncStatus;
                    items.add(meal);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }
    /**
     * Pending entities of the user as JSON
     * @return JSON array of pending entities
     */
    public JSONArray pendingAsJson(){
        // Rows with syncstatus 0 are the pending ones set by markPending; entities whose toJson
        // yields null are left out of the array.
        ArrayList<SyncEntity> entities = queryAll("syncstatus = 0 AND user_id="+user.id);
        JSONArray entries = new JSONArray();
        for(SyncEntity e : entities) {
            Reaction2 t = (Reaction2)e;
            JSONObject obj = t.toJson(user);
            if (obj != null) entries.put(obj);
        }
        return entries;
    }
    public Account getUser(){
        return user;
    }
    /**
     * Utility functions
     */
    /**
     * Mark entity as pending
     * @param reaction ReactionEvent
     * @return success of update
     */
    public boolean markPending(Reaction2 reaction) {
        // Stamping the current time and syncstatus 0 puts the row into pendingAsJson's result;
        // update then writes every column by id and returns false if the id is unknown.
        reaction.lastModified = new Date();
        reaction.syncStatus = 0;
        return update(reaction);
    }
    /**
     * markPending swallows update errors, so this commit always happens and the boolean is the
     * only result.
     */
    public boolean markPendingTransacted(Reaction2 n) {
        EncryptedDbAdapter.beginTx(database);
        boolean rowId = false;
        try {
            rowId = markPending(n);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }
}
