/*
 * Persists app configuration rows in the appconfig table of a SQLCipher database supplied by the
 * caller, mapping each AppConfig field to one column. insert and update catch their own exceptions
 * and report failure only through their return values. The InTransaction variants call those same
 * methods between EncryptedDbAdapter.beginTx and endTransaction. query turns every row matching a
 * raw WHERE clause into an AppConfig, and deleteByUserId removes a user's rows.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.model.AppConfig;

public class AppConfigDao {

    /**
     * Every method uses this handle, and none opens or closes it, so its lifetime belongs to
     * whoever constructed this DAO.
     */
    private SQLiteDatabase database;


    public AppConfigDao(SQLiteDatabase ddatabase) {
        this.database = ddatabase;
    }

    /**
     * Returns the new row id, or -1 when the insert call throws. The AppConfig id field is not
     * written, so the database assigns _id.
     */
    public long insert(AppConfig appConfig) {
        long rowID = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("appdataversion", appConfig.appDataVersion);
        initialValues.put("upgradestep", appConfig.upgradeStep);
        initialValues.put("reviewateventnumber", appConfig.reviewAtEventNumber);
        // ContentValues binds booleans as integers 1 and 0, which is why query reads these flags
        // back with getInt and compares them against zero.
        initialValues.put("acceptedterms", appConfig.acceptedTerms);
        initialValues.put("servicemessageid", appConfig.serviceMessageId);
        initialValues.put("acceptedbeta", appConfig.acceptedBeta);
        initialValues.put("defaultloginuser_id", appConfig.defaultLoginUserId);
        initialValues.put("user_id", appConfig.userId);
        try {
            rowID = database.insert("appconfig", null,
                    initialValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowID;
    }

    public long insertInTransaction(AppConfig appConfig) {
        long rowID = -1;
        // insert catches its own exceptions, so a failed insert still reaches
        // setTransactionSuccessful, and the -1 return is the only sign of failure. Once beginTx
        // has returned, endTransaction in finally closes the transaction on every path.
        EncryptedDbAdapter.beginTx(this.database);
        try {
            rowID = insert(appConfig);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowID;
    }

    /**
     * The id is a long, so concatenating it gives a clause such as user_id=42. Returns true only
     * when at least one row was removed; no match and a thrown exception both give false.
     */
    public boolean deleteByUserId(long userID) {
        boolean isDeleted = false;
        try {
            if (database
                    .delete("appconfig",
                            "user_id=" + userID, null) > 0) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * wherestring is used verbatim as the selection with no bound arguments, and null selects
     * every row. The result is an empty list, not null, when nothing matches or the cursor is
     * null.
     */
    public ArrayList query(String wherestring) {
        long rowID = -1;
        String appDataVersion = "appdataversion";
        String upgradeStep = "upgradestep";
        String reviewAtEventNumber = "reviewateventnumber";
        String acceptedTerms = "acceptedterms";
        String acceptedBeta = "acceptedbeta";
        String serviceMessageID = "servicemessageid";
        String defaultLoginUserID = "defaultloginuser_id";
        String user_id = "user_id";
        ArrayList<AppConfig> appConfigArray = new ArrayList<>();
        Cursor mCursor = database.query("appconfig",
                new String[]{"_id", appDataVersion, upgradeStep, reviewAtEventNumber,
                        acceptedTerms, acceptedBeta, serviceMessageID, defaultLoginUserID, user_id},
                wherestring, null, null, null, null, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on row 0, so each pass reads the row
                // and then advances. Running getCount times stops the loop right after the last
                // row.
                for (int i = 0; i < mCursor.getCount(); i++) {
                    rowID = mCursor.getLong(mCursor
                            .getColumnIndex("_id"));
                    float appDataVersionFloat = mCursor.getFloat(mCursor.getColumnIndex(appDataVersion));
                    int upgradestepInt = mCursor.getInt(mCursor.getColumnIndex(upgradeStep));
                    int reviewateventnumberInt = mCursor.getInt(mCursor.getColumnIndex(reviewAtEventNumber));
                    // Any nonzero stored value counts as true, so stored values 1 and 2 both
                    // become true.
                    boolean acceptedtermsBool = (mCursor.getInt(mCursor.getColumnIndex(acceptedTerms)) != 0);
                    boolean acceptedbetaBool = (mCursor.getInt(mCursor.getColumnIndex(acceptedBeta)) != 0);
                    long servicemessageIDLong = mCursor.getLong(mCursor.getColumnIndex(serviceMessageID));
                    long defaultloginuserIDLong = mCursor.getLong(mCursor.getColumnIndex(defaultLoginUserID));
                    long user_id_long = mCursor.getLong(mCursor.getColumnIndex(user_id));
                    // Constructor order differs from column order: the default login user id and
                    // user id come before the two flags, and the service message id comes last.
                    AppConfig appConfig = new AppConfig(rowID, appDataVersionFloat, upgradestepInt, reviewateventnumberInt, defaultloginuserIDLong,
                            user_id_long, acceptedtermsBool, acceptedbetaBool, servicemessageIDLong);
                    appConfigArray.add(appConfig);
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        return appConfigArray;
    }

    /**
     * Matches the row by the object's id and overwrites all eight columns. Returns true only when
     * a row with that id existed and was updated.
     */
    public boolean update(AppConfig appConfig) {
        ContentValues cvUpdate = new ContentValues();
        boolean isUpdated = false;
        cvUpdate.put("appdataversion", appConfig.appDataVersion);
        cvUpdate.put("upgradestep", appConfig.upgradeStep);
        cvUpdate.put("reviewateventnumber", appConfig.reviewAtEventNumber);
        cvUpdate.put("acceptedterms", appConfig.acceptedTerms);
        cvUpdate.put("acceptedbeta", appConfig.acceptedBeta);
        cvUpdate.put("servicemessageid", appConfig.serviceMessageId);
        cvUpdate.put("defaultloginuser_id", appConfig.defaultLoginUserId);
        cvUpdate.put("user_id", appConfig.userId);
        try {
            if (database.update("appconfig", cvUpdate,
                    "_id=" + appConfig.id, null) > 0) {
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Uses the same transaction pattern as insertInTransaction. update's exceptions never reach
     * this catch, so its false return is the only failure signal.
     */
    public boolean updateInTransaction(AppConfig appConfig) {
        boolean isUpdated = false;
        EncryptedDbAdapter.beginTx(this.database);
        try {
            isUpdated = update(appConfig);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return isUpdated;
    }
}
