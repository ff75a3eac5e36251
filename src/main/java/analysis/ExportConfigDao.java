/*
 * Stores export date ranges in the exportconfig table, one row per DateRange, with start and end
 * held as longs plus the owning user id. insert and update swallow exceptions and report failure
 * through their return values. updateInTransaction wraps update in a transaction begun by
 * EncryptedDbAdapter.beginTx. query rebuilds DateRange objects from rows that match a raw WHERE
 * clause.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.DateRange;

public class ExportConfigDao {

    private SQLiteDatabase database;

    public ExportConfigDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The DateRange id is not written. The database assigns _id, which is returned; -1 is returned
     * when the insert throws.
     */
    public long insert(DateRange dateRange) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("startanalysisdate", dateRange.startAnalysisDate);
        initialValues.put("endanalysisdate", dateRange.endAnalysisDate);
        initialValues.put("user_id", dateRange.userId);
        try {
            rowID = database.insert("exportconfig", null,
                    initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    /**
     * Returns true only if at least one row for that user was deleted. The long id is
     * concatenated, as in user_id=5.
     */
    public boolean deleteByUserId(long userID) {
        boolean isDeleted = false;
        try {
            if (database.delete("exportconfig",
                    "user_id=" + userID, null) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }


    /**
     * Runs a DISTINCT select with wherestring used verbatim; null selects every row. The result is
     * an empty list rather than null when nothing matches.
     */
    public ArrayList query(String wherestring) {
        long rowID = -1;
        String startAnalysisDate = "startanalysisdate";
        String endAnalysisDate = "endanalysisdate";
        String user_id = "user_id";
        ArrayList<DateRange> appConfigArray = new ArrayList<>();
        Cursor mCursor = database.query(true, "exportconfig",
                new String[]{"_id", startAnalysisDate, endAnalysisDate, user_id},
                wherestring, null,
                null, null, null,
                null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                // After moveToFirst the cursor sits on row 0, so each pass reads first and
                // advances last, for exactly getCount rows.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    rowID = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    long startanalysisdate = mCursor.getLong(mCursor.getColumnIndex(startAnalysisDate));
                    long endanalysisdate = mCursor.getLong(mCursor.getColumnIndex(endAnalysisDate));
                    long user_id_long = mCursor.getLong(mCursor.getColumnIndex(user_id));
                    // Arguments follow the column order: id, start, end, user.
                    DateRange dateRange = new DateRange(rowID, startanalysisdate, endanalysisdate, user_id_long);
                    appConfigArray.add(dateRange);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return appConfigArray;
    }


    /**
     * Overwrites start, end and user on the row whose _id equals dateRange.id. Returns false when
     * no such row exists or the update throws.
     */
    public boolean update(DateRange dateRange) {
        ContentValues cvUpdate = new ContentValues();
        boolean isUpdated = false;
        cvUpdate.put("startanalysisdate", dateRange.startAnalysisDate);
        cvUpdate.put("endanalysisdate", dateRange.endAnalysisDate);
        cvUpdate.put("user_id", dateRange.userId);
        try {
            if (database.update("exportconfig", cvUpdate,
                    "_id=" + dateRange.id, null) > 0) {
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdated;
    }


    /**
     * update catches its own exceptions, so once beginTx returns this method normally marks the
     * transaction successful. The boolean is then the only failure signal.
     */
    public boolean updateInTransaction(DateRange dateRange) {
        boolean isUpdated = false;
        EncryptedDbAdapter.beginTx(this.database);
        try {
            isUpdated = update(dateRange);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return isUpdated;
    }

}
