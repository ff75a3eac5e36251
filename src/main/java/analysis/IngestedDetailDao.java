/*
 * Reads and writes rows of the ingesteddetail table. Each row holds one item, quantity, serving
 * size, duration and intensity, and links to an event through ingestedevent_id. Write methods
 * print the stack trace and report failure through their return value (-1 or false) instead of
 * throwing. Each InTransaction variant wraps the plain call between EncryptedDbAdapter.beginTx and
 * endTransaction on the same database. So the plain forms suit a caller that already holds a
 * transaction, and the wrapped forms suit one that does not.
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
import app.model.IngestedDetail;

public class IngestedDetailDao {
    private SQLiteDatabase db;
    private Account user; //not used

    public IngestedDetailDao(SQLiteDatabase db, Account user) {
        this.db = db;
        this.user = user;
    }

    /**
     * Maps the model fields onto columns, with quantity stored in fquantity. Returns the new row
     * id, or -1 when the insert fails or throws.
     */
    public long insert(IngestedDetail newIngestedEvent)  {
        long rowId=-1;
        ContentValues cv = new ContentValues();
        cv.put("duration", newIngestedEvent.duration);
        cv.put("intensity", newIngestedEvent.intensity);
        cv.put("fquantity", newIngestedEvent.quantity);
        cv.put("ingesteduuid",newIngestedEvent.itemId);
        cv.put("ingestedevent_id",newIngestedEvent.eventId);
        cv.put("servingsizeuuid", newIngestedEvent.servingSizeId);
        try {
           rowId= this.db.insert("ingesteddetail", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return   rowId;
    }

    /**
     * Because insert catches its own exceptions, the transaction is marked successful whenever
     * insert returns. A failed insert shows only as the -1 result.
     */
    public long insertInTransaction(IngestedDetail newIngestedEvent) {
        long rowId=-1;
        EncryptedDbAdapter.beginTx(db);
        try {
           rowId= insert(newIngestedEvent);
           db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Deletes the row whose _id matches. Returns true only when at least one row was removed, so
     * an unknown id gives false.
     */
    public boolean deleteById(long id) {
        int rowsDeleted=0;
        boolean isSuccess=false;

        try {
            rowsDeleted = db.delete("ingesteddetail", "_id=" + id, null);
            if (rowsDeleted>0) isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isSuccess;
    }

    public boolean deleteInTransaction(long id) {
        boolean isSuccess=false;
        EncryptedDbAdapter.beginTx(db);
        try {
            isSuccess=deleteById(id);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Removes every detail row of the given event id. An event with no details gives false, the
     * same result as a failed delete.
     */
    public boolean deleteByEventId(long id) {
        int rowsDeleted=0;
        boolean isSuccess=false;
        try {
            rowsDeleted = db.delete("ingesteddetail", "ingestedevent_id="+id, null);
            if (rowsDeleted>0)
                isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }



    /**
     * Runs a DISTINCT query over all detail columns with the caller's where clause, where null
     * matches every row. Builds one IngestedDetail per row in cursor order, and an empty result or
     * null cursor yields an empty list. The where text goes in as SQL, so any values in it must
     * already be escaped.
     */
    public ArrayList queryDetails(String where) {
        ArrayList queryResults=new ArrayList();
        Cursor mCursor = this.db.query(true, "ingesteddetail", new String[] {"_id","duration","intensity","fquantity","ingesteduuid","ingestedevent_id","servingsizeuuid"},where,null, null, null, null, null);

        if (mCursor!=null){
            if (mCursor.moveToFirst()){
                int resultSetSize= mCursor.getCount();
                long tasksId;
                int duration;
                int intensity;
                long eventId;
                float quantity;
                String servingsizeuuid;
                String ingestedUuid;
                // Steps through the cursor getCount times from the first row, moving forward after
                // each row is read.
                for (int l=0;l<resultSetSize;l++) {
                    tasksId = mCursor.getLong(mCursor.getColumnIndex("_id"));
                    duration = mCursor.getInt(mCursor.getColumnIndex("duration"));
                    intensity = mCursor.getInt(mCursor.getColumnIndex("intensity"));
                    quantity = (float) mCursor.getFloat(mCursor.getColumnIndex("fquantity"));
                    ingestedUuid = mCursor.getString(mCursor.getColumnIndex("ingesteduuid"));
                    eventId = mCursor.getLong(mCursor.getColumnIndex("ingestedevent_id"));
                    servingsizeuuid = mCursor.getString(mCursor.getColumnIndex("servingsizeuuid"));

                    queryResults.add(new IngestedDetail(tasksId, duration, intensity, quantity, ingestedUuid,eventId,servingsizeuuid));
                    mCursor.moveToNext();
                }
            }
            mCursor.close(); //clean up
        }
        return  queryResults;
    }

    //only item, quantity and serving size come from the server
    public IngestedDetail fromJson(JSONObject jsonObj) throws JSONException {
        // A missing key throws JSONException to the caller. The event id, and for some items the
        // duration and intensity, are filled in later by IngestedEventDao.insertDetails before the
        // row is written.
        IngestedDetail item = new IngestedDetail();

        item.itemId=jsonObj.getString("itemId");
        // The double is narrowed to float to match the model field.
        item.quantity= (float)jsonObj.getDouble("quantity");
        item.servingSizeId=jsonObj.getString("servingSizeId");
        return item;
    }

    /**
     * Overwrites all six data columns of the row whose _id equals the detail's id. Returns true
     * when at least one row changed.
     */
    public boolean update(IngestedDetail ingestedDetail) {
        int rowsUpdated=0;
        boolean isSuccess=false;

        ContentValues cv = new ContentValues();
        cv.put("duration", ingestedDetail.duration);
        cv.put("intensity", ingestedDetail.intensity);
        cv.put("fquantity", ingestedDetail.quantity);
        cv.put("ingesteduuid",ingestedDetail.itemId);
        cv.put("ingestedevent_id",ingestedDetail.eventId);
        cv.put("servingsizeuuid",ingestedDetail.servingSizeId);

        try {
            rowsUpdated=this.db.update("ingesteddetail", cv, "_id=" + ingestedDetail.id, null);
            if (rowsUpdated>0)
                isSuccess=true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSuccess;
    }

    public boolean updateInTransaction(IngestedDetail ingestedEvent) {
        boolean isSuccess=false;
        EncryptedDbAdapter.beginTx(db);
        try {
            isSuccess=update(ingestedEvent);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }




}
