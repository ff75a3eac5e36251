/*
 * Maintains a parent-to-child uuid link table called flattened. Each call fetches the shared
 * database from EncryptedDbAdapter.getInstance() instead of holding it in a field. Links are added
 * one pair at a time and read back as the children of a parent. They are removed either all at
 * once or for every link that names a given uuid on either side.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;

public class FlattenedDao {

    /**
     * Any exception is printed and dropped, and the insert result is ignored, so callers get no
     * signal when a pair was not stored.
     */
    public void insert2(String parentUUID, String childUUID) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("ingestedparent_uuid", parentUUID);
        initialValues.put("ingestedchild_uuid", childUUID);
        try {
            SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
            database.insert("flattened", null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the DELETE throws.
     */
    public boolean deleteAll() {
        try {
            SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
            database.execSQL("DELETE FROM flattened");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the child uuids of one parent. DISTINCT over the parent and child columns collapses
     * repeated identical pairs, so each child appears once. A null uuid is bound as the text
     * "null". The database lookup is outside any try block, so its exceptions reach the caller.
     */
    public ArrayList findChildUuids(String uuid) {
        ArrayList<String> uuids = new ArrayList<String>();
        SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
        String query = "ingestedparent_uuid=?";
        Cursor mCursor =
                database.query(true, "flattened", new String[] {"ingestedparent_uuid", "ingestedchild_uuid"}, query, new String[] {String.valueOf(uuid)}, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                for (int i = 0; i < mCursor.getCount(); i++) {
                    String ingestedChildUUID = mCursor.getString(mCursor.getColumnIndex(
                            "ingestedchild_uuid"));
                    uuids.add(ingestedChildUUID);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return uuids;
    }

    /**
     * Removes every link where the uuid is the parent or the child, which detaches it in both
     * directions. Returns true when at least one row was removed. Exceptions are not caught here.
     */
    public boolean deleteByUuid(String uuid) {
        SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
        return database
                .delete("flattened",
                        "ingestedparent_uuid=? OR ingestedchild_uuid=?",
                        new String[] {String.valueOf(uuid), String.valueOf(uuid)}) > 0;
    }

}
