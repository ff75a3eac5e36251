/*
 * Reads and writes the brand table. Insert and delete follow the same pattern as the other DAOs in
 * this package, and there are two lookups: findByName builds a single Brand, while query hands
 * back a live Cursor. deleteByUserId and findByName pass their value as a bound selection argument
 * rather than building it into the SQL text.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.Brand;

public class BrandDao {

    private SQLiteDatabase database;


    public BrandDao(SQLiteDatabase ddatabase) {
        this.database = ddatabase;
    }

    /**
     * Returns the new row id, or -1 if the insert throws.
     */
    public long insert(Brand brand) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", brand.name);
        initialValues.put("countrycode", brand.countryCode);
        initialValues.put("isrestaurant", brand.isRestaurant);
        initialValues.put("user_id", brand.userId);
        try {
            rowID = database.insert("brand", null,
                    initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    public long insertInTransaction(Brand brand) {
        long rowID = -1;
        EncryptedDbAdapter.beginTx(this.database);
        try {
            rowID = insert(brand);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowID;
    }

    /**
     * user_id is bound as text. String.valueOf turns a null userID into the string "null", so a
     * null argument matches only rows holding that text.
     */
    public boolean deleteByUserId(String userID) {
        boolean isDeleted = false;
        try {
            if (database.delete("brand",
                    "user_id=?", new String[]{String.valueOf(userID)}) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Returns a Brand built from the first matching row, or null when none exists. _id is selected
     * but not passed to the Brand constructor, so the result carries no row id. A null name is
     * bound as "null".
     */
    public Brand findByName(String name) {
        String wherestring = "name=?";
        Brand brand = null;
        Cursor mCursor = database.query(true, "brand",
                new String[]{"_id",
                        "name", "countrycode",
                        "isrestaurant", "user_id"}, wherestring, new String[]{String.valueOf(name)},
                null, null, null,
                null);
        if (mCursor != null) {
            // IF THE BRAND EXISTS
            if (mCursor.moveToFirst()) {
                String brandname = mCursor.getString(mCursor.getColumnIndex("name"));
                String brandcountrycode = mCursor.getString(mCursor.getColumnIndex("countrycode"));
                boolean brandisRestaurant = (mCursor.getInt(mCursor.getColumnIndex("isrestaurant")) != 0);
                String brandUserID = mCursor.getString(mCursor.getColumnIndex("user_id"));
                brand = new Brand(brandname, brandcountrycode, brandisRestaurant, brandUserID);
            }
            mCursor.close();
        }
        return brand;
    }

    /**
     * Returns a DISTINCT cursor sorted by name, with wherestring used verbatim; null selects every
     * brand. The caller owns the cursor and must close it.
     */
    public Cursor query(String wherestring) {
        return database.query(true, "brand",
                new String[]{"_id",
                        "name", "countrycode",
                        "isrestaurant", "user_id"}, wherestring, null, null, null,
                "name",
                null);
    }
}
