/*
 * Maps ReactionType objects to and from rows of the userret table through the SQLiteDatabase the
 * caller passes in. insertReaction writes seven of the object's fields as columns, queryReactions
 * reads them back together with _id, and deleteByUserId removes rows by owner. insertInTransaction
 * wraps insertReaction in a transaction opened through EncryptedDbAdapter.beginTx. Insert and
 * delete print any exception and report failure as -1 or false instead of throwing.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.ReactionType;

/**
 * Data access object for the userret table.
 */
public class UserReactionDao {

    private SQLiteDatabase db;

    public UserReactionDao(SQLiteDatabase db) {
        this.db = db;
    }

    /** Inserts a new userret row. Returns the new row's id, or -1 on failure. */
    public long insertReaction(ReactionType reaction) {
        long ret = -1;

        ContentValues data = new ContentValues();
        // Column and field names differ: isBuiltIn goes to isarchived, isVisible to isselected,
        // isTracked to lastanalysis, and symptomTypeId to reactioneventtype_id.
        data.put("isarchived",reaction.isBuiltIn);
        data.put("isselected",reaction.isVisible);
        data.put("isshown",reaction.isShown);
        data.put("lastanalysis",reaction.isTracked);
        data.put("position",reaction.position);
        data.put("reactioneventtype_id",reaction.symptomTypeId);
        data.put("user_id",reaction.userId);

        try {
            // db.insert returns the new row id, or -1 when the row is rejected, so ret is -1 both
            // on rejection and on a caught exception.
            ret = db.insert("userret", null, data);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    public long insertInTransaction(ReactionType reaction) {
        long ret = -1;

        // If insertReaction returns -1 without throwing, the transaction is still marked
        // successful and -1 is returned.
        EncryptedDbAdapter.beginTx(db);
        try {
            ret = insertReaction(reaction);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    /** Deletes all userret rows for the given user_id. */
    public boolean deleteByUserId(long userId) {
        boolean ret = false;

        try {
            // The id is concatenated as a number into the WHERE clause, and true means at least
            // one row was removed, so a user with no rows gives false just as an exception does.
            if (db.delete("userret", "user_id=" + userId, null) > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Queries userret rows and returns them as a list of {@link ReactionType} objects.
     *
     * @param selection pre-built WHERE clause (e.g. "user_id=5")
     */
    public ArrayList queryReactions(String selection) {
        ArrayList ret = new ArrayList();

        // There is no ORDER BY, so rows come back in whatever order SQLite gives; a null selection
        // returns every row.
        Cursor c = db.query("userret", new String[] {"_id", "isarchived", "isselected", "isshown",
                "lastanalysis", "position", "reactioneventtype_id", "user_id"},
                selection,
                null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                // getCount is the number of rows, so the loop makes one pass per row and moves the
                // cursor forward at the end of each pass.
                int numCols = c.getCount();
                for (int i=0; i < numCols; i++) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    // Any nonzero stored value reads as true; for example, 1 or 2 both become true
                    // and only 0 becomes false.
                    boolean isArchived = (c.getInt(c.getColumnIndex("isarchived"))==0)?false:true;
                    boolean isSelected = (c.getInt(c.getColumnIndex("isselected"))==0)?false:true;
                    boolean isShown = (c.getInt(c.getColumnIndex("isshown"))==0)?false:true;
                    boolean lastAnalysis = (c.getInt(c.getColumnIndex("lastanalysis"))==0)?false:true;
                    int position = c.getInt(c.getColumnIndex("position"));
                    long reactionEventTypeId = c.getLong(c.getColumnIndex("reactioneventtype_id"));
                    long userId = c.getLong(c.getColumnIndex("user_id"));

                    ReactionType ret_type =
                            new
                                    ReactionType(id, isArchived, isSelected, isShown, lastAnalysis, position, reactionEventTypeId, userId);
                    ret.add(ret_type);

                    c.moveToNext();
                }
            }
            c.close();
        }

        return ret;
    }
}
