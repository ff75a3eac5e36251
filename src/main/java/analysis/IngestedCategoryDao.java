/*
 * Reads and writes categories in the ingestedcategory table through SortableRecord objects whose
 * field names differ from the columns: type holds iconid, sortOrder holds position and createdAt
 * holds languages_id. findById returns one record or null. query returns matching records sorted
 * by position. update runs inside its own transaction, and insert reports failure only by
 * returning -1.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.SortableRecord;

public class IngestedCategoryDao {

    private SQLiteDatabase database;


    public IngestedCategoryDao(SQLiteDatabase ddatabase) {
        this.database = ddatabase;
    }

    /**
     * Returns the new _id, or -1 when the insert throws. The record's id field is not written.
     */
    public long insert(SortableRecord sortableRecord) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("iconid", sortableRecord.type);
        initialValues.put("name", sortableRecord.name);
        initialValues.put("position", sortableRecord.sortOrder);
        initialValues.put("languages_id", sortableRecord.createdAt);
        try {
            rowID = database.insert("ingestedcategory", null,
                    initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * The long id is concatenated into the selection, as in _id=12, and the method returns null
     * when no such row exists. The record receives the passed rowID, not the selected _id column;
     * for a match the two are equal.
     */
    public SortableRecord findById(long rowID) {
        SortableRecord sortableRecord = null;
        Cursor mCursor =
                database.query(true, "ingestedcategory",
                        new String[] {
                                "_id",
                                "iconid",
                                "name",
                                "position",
                                "languages_id" },
                        "_id=" + rowID, null, null, null, null,
                        null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                int iconidint = mCursor.getInt(mCursor.getColumnIndex("iconid"));
                String nameString = mCursor.getString(mCursor.getColumnIndex("name"));
                int positionint = mCursor.getInt(mCursor.getColumnIndex("position"));
                long langugeID = mCursor.getLong(mCursor.getColumnIndex("languages_id"));
                sortableRecord = new SortableRecord(rowID, iconidint, nameString, positionint, langugeID);
            }
            mCursor.close();
        }
        return sortableRecord;
    }

    /**
     * Ordering by position returns categories in ascending position, so records stored with
     * positions 3, 1 and 2 come back as 1, 2, 3. wherestring is used verbatim, and null selects
     * all rows.
     */
    public ArrayList query(String wherestring) {
        ArrayList<SortableRecord> ingestedcategoryArray  = new ArrayList<SortableRecord>();
        Cursor mCursor =
                database.query(true, "ingestedcategory",
                        new String[] {
                                "_id",
                                "iconid",
                                "name",
                                "position",
                                "languages_id" },
                        wherestring, null, null, null, "position",
                        null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                // moveToFirst leaves the cursor on row 0, so each pass reads first and then
                // advances, for exactly getCount rows.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    long rowID = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    int iconidint = mCursor.getInt(mCursor.getColumnIndex("iconid"));
                    String nameString = mCursor.getString(mCursor.getColumnIndex("name"));
                    int positionint = mCursor.getInt(mCursor.getColumnIndex("position"));
                    long langugeID = mCursor.getLong(mCursor.getColumnIndex("languages_id"));
                    SortableRecord sortableRecord = new SortableRecord(rowID, iconidint, nameString, positionint, langugeID);
                    ingestedcategoryArray.add(sortableRecord);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return ingestedcategoryArray;
    }

    /**
     * Opens its own transaction through EncryptedDbAdapter.beginTx. An exception from the update
     * skips setTransactionSuccessful, so the change is rolled back. A normal return commits even
     * when no row matched and the result is false.
     */
    public boolean update(SortableRecord sortableRecord) {
        ContentValues cv = new ContentValues();
        long rowID = sortableRecord.id;
        boolean isUpdated = false;
        cv.put("iconid", sortableRecord.type);
        cv.put("name", sortableRecord.name);
        cv.put("position", sortableRecord.sortOrder);
        cv.put("languages_id", sortableRecord.createdAt);
        EncryptedDbAdapter.beginTx(this.database);
        try {
            if (database.update("ingestedcategory", cv,
                    "_id=" + rowID, null) > 0) {
                isUpdated = true;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once beginTx has returned, closing the transaction whether or not
            // it was marked successful.
            database.endTransaction();
        }
        return isUpdated;
    }

}
