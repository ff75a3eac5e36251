/*
 * Stores per-event reaction rows in the "reaction" table, one row per symptom with its duration,
 * intensity, owning event id, symptom type id and user id. The single-row writes (insert, update,
 * deleteById) catch their own exceptions and report failure as -1 or false. Each has a Transacted
 * variant that wraps the same call in a transaction opened by EncryptedDbAdapter.beginTx. fromJson
 * turns one symptom object into an unsaved Reaction by looking up the symptom type by name through
 * ReactionEventTypeDao, and the caller fills in the remaining ids before inserting.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.Reaction;
import app.model.SymptomType;

public class ReactionDao {
    private SQLiteDatabase database;
    private Account user;
    private ReactionEventTypeDao eventTypeDao;

    public ReactionDao(SQLiteDatabase db, Account user) {
        this.database = db;
        this.user = user;
        // The type DAO is built on the adapter's shared database, not on the db argument.
        this.eventTypeDao = new ReactionEventTypeDao(
                EncryptedDbAdapter.getInstance().getDatabase(), this.user);
    }

    /**
     * Insert new reaction
     * @param t Reaction to insert
     * @return Should return insert id
     */
    public long insert(Reaction t) {
        // Stays -1 if the insert throws; SQLiteDatabase.insert also returns -1 when no row is
        // written, so callers test one value.
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("duration", t.duration);
        values.put("intensity", t.intensity);
        values.put("reactionevent_id", t.reactionEventId);
        values.put("reactioneventtype_id", t.reactionEventTypeId);
        values.put("user_id", t.userId);
        try {
            result = database.insert("reaction", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Because insert catches its own exceptions, setTransactionSuccessful is still reached when
     * insert returns -1, so the returned id is the only sign of failure.
     */
    public long insertTransacted(Reaction n) {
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
            // True only when at least one row matched; false when none did or the delete threw.
            if (database.delete("reaction", "_id=" + id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Delete all reactions of the user
     */
    public boolean deleteAllForUser() {
        boolean result = false;
        try {
            // Removes every reaction row of the current account in one statement and returns false
            // when the user had none.
            if (database.delete("reaction", "user_id=" + user.id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteByIdTransacted(long n) {
        EncryptedDbAdapter.beginTx(database);
        boolean rowId = false;
        try {
            rowId = deleteById(n);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }
    /**
     * Do a query
     * @param where Query where clause
     * @return result list
     */
    public ArrayList findWhere(String where) {
        ArrayList items = new ArrayList<>();
        // A distinct query over all six columns; a null where clause returns every row.
        Cursor cursor = database.query(true, "reaction",
                new String[] { "_id", "duration", "intensity", "reactionevent_id", "reactioneventtype_id", "user_id" },
                where, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The loop is driven by getCount after moveToFirst and advances once per row; an
                // empty result skips straight to close.
                for (int i = 0; i < cursor.getCount(); i++) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    int intensity = cursor.getInt(cursor.getColumnIndex("intensity"));
                    long reactEventId = cursor.getLong(cursor.getColumnIndex("reactionevent_id"));
                    long reactEventTypeId = cursor.getLong(cursor.getColumnIndex("reactioneventtype_id"));
                    long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    Reaction r = new Reaction(id, duration, intensity, reactEventId, reactEventTypeId, userId);
                    items.add(r);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }

    public Reaction fromJson(JSONObject json) throws JSONException {
        Reaction reaction = new Reaction();
        int intensitity = json.getInt("intensity");

        // Single quotes in the symptom name are doubled so it stays one SQL string literal, e.g.
        // Baby's rash becomes name='Baby''s rash'.
        String where = "name='"+
                json.getString("symptom").replace("'", "''")+
                "' AND user_id="+user.id;
        ArrayList eventTypes = eventTypeDao.queryWhere(where);
        // Falls back to 0 when the user has no type with that name; if several match, only the
        // first is used.
        long symptomId = (eventTypes.size() > 0) ? ((SymptomType)eventTypes.get(0)).id : 0;
        reaction.reactionEventTypeId = symptomId;
        reaction.intensity = intensitity;
        // Only intensity and type id are set; duration, event id and user id are left to the
        // caller, as parseEvent does.
        return reaction;
    }

    /**
     * Update existing item
     * @param t Item to update
     * @return Success
     */
    public boolean update(Reaction t) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("duration", t.duration);
        values.put("intensity", t.intensity);
        values.put("reactionevent_id", t.reactionEventId);
        values.put("reactioneventtype_id", t.reactionEventTypeId);
        values.put("user_id", t.userId);
        try {
            // Every column is overwritten from t, matched by its _id; false if no row has that id.
            if (database.update("reaction", values,
                    "_id=" + t.id, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean updateTransacted(Reaction n) {
        EncryptedDbAdapter.beginTx(database);
        boolean rowId = false;
        try {
            rowId = update(n);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowId;
    }
}
