/*
 * Keeps favourites in the favourites table as counted entries, each pairing an ingested uuid and
 * event type id with a total count and a user id. PrioritizedItem is reused as the carrier, with
 * its fields mapped onto columns of different names. query returns items with the highest count
 * first. Single-row deletes go by _id, while deleteForUser clears every row of the Account passed
 * to the constructor.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.PrioritizedItem;

public class FavouritesDao {

    private SQLiteDatabase database;
    /**
     * Fixed at construction. deleteForUser always targets this account's id rather than a
     * parameter.
     */
    private Account user;

    public FavouritesDao(SQLiteDatabase ddatabase, Account account) {
        this.database = ddatabase;
        this.user = account;
    }

    /**
     * Column mapping: priority becomes totalcount, label becomes ingesteduuid, startTime becomes
     * ingestedeventtype_id and endTime becomes user_id. update uses the same mapping.
     */
    public long insert(PrioritizedItem prioritizedItem) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("totalcount", prioritizedItem.priority);
        initialValues.put("ingesteduuid", prioritizedItem.label);
        initialValues.put("ingestedeventtype_id", prioritizedItem.startTime);
        initialValues.put("user_id", prioritizedItem.endTime);
        try {
            rowID = database.insert("favourites", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * insert swallows its exceptions, so a failure shows only as -1 while the transaction is still
     * marked successful.
     */
    public long insertInTransaction(PrioritizedItem prioritizedItem) {
        long rowID = -1;
        EncryptedDbAdapter.beginTx(this.database);
        try {
            rowID = insert(prioritizedItem);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowID;
    }

    /**
     * Returns true only when a row with that _id was removed; a missing row and a thrown exception
     * both give false.
     */
    public boolean delete(long rowID) {
        boolean isDeleted = false;
        try {
            if (database.delete("favourites",
                    "_id=" + rowID, null) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Deletes by the stored account's id, producing user_id=7 for an account whose id is 7.
     * Returns false when that user had no favourites or the delete threw.
     */
    public boolean deleteForUser() {
        boolean isDeleted = false;
        try {
            if (database.delete("favourites",
                    "user_id=" + this.user.id, null) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Uses the same transaction wrapping as insertInTransaction, with delete's false as the
     * failure signal.
     */
    public boolean deleteInTransaction(long rowID) {
        boolean isDeleted = false;
        EncryptedDbAdapter.beginTx(this.database);
        try {
            isDeleted = delete(rowID);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return isDeleted;
    }

    /**
     * Ordering by totalcount DESC puts the highest count at index 0: counts 2, 9 and 5 come back
     * as 9, 5, 2. wherestring is used verbatim, and null selects the rows of every user.
     */
    public ArrayList query(String wherestring) {
        long rowID = -1;
        long ingestedEventTypeID = -1;
        int totalCount = 0;
        String ingestedUUID = "";
        ArrayList<PrioritizedItem> prioritizedItemArray = new ArrayList<PrioritizedItem>();
        Cursor mCursor =
                database.query(true, "favourites" , new String[] {
                                "_id", "totalcount", "ingesteduuid",
                                "ingestedeventtype_id", "user_id" },
                        wherestring, null, null, null,"totalcount DESC",null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                // The loop reads the current row before advancing, since moveToFirst has already
                // positioned the cursor on row 0.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    rowID = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    totalCount = mCursor.getInt(mCursor.getColumnIndex("totalcount"));
                    ingestedUUID = mCursor.getString(mCursor.getColumnIndex("ingesteduuid"));
                    ingestedEventTypeID = mCursor.getLong(mCursor.getColumnIndex("ingestedeventtype_id"));
                    long existinguserID = mCursor.getLong(mCursor.getColumnIndex("user_id"));
                    // The columns go to the constructor after the id in this order: count, uuid,
                    // event type id, user id.
                    PrioritizedItem prioritizedItem = new PrioritizedItem(rowID, totalCount, ingestedUUID, ingestedEventTypeID, existinguserID);
                    prioritizedItemArray.add(prioritizedItem);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return prioritizedItemArray;
    }

    /**
     * Writes all four mapped columns to the row whose _id equals prioritizedItem.id. Unlike insert
     * and delete, this method has no transactional wrapper.
     */
    public boolean update(PrioritizedItem prioritizedItem) {
        ContentValues cvUpdate = new ContentValues();
        boolean isUpdated = false;
        cvUpdate.put("totalcount", prioritizedItem.priority);
        cvUpdate.put("ingesteduuid", prioritizedItem.label);
        cvUpdate.put("ingestedeventtype_id", prioritizedItem.startTime);
        cvUpdate.put("user_id", prioritizedItem.endTime);
        try {
            if (database.update("favourites", cvUpdate,
                    "_id=" + prioritizedItem.id, null) > 0) {
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdated;
    }

}
