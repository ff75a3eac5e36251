package app;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the one open SQLCipher database of the signed-in user, "<username>_data.db", keyed with
 * the user's password. Opening another database closes the one held before. A database that
 * cannot be opened (for example with the wrong key) leaves getDatabase() null, which callers
 * check before going on.
 */
public class EncryptedDbAdapter {

    /** Called on the UI thread once openOrCreateAsync has finished, opened or not. */
    public interface databaseOpenedCallback {
        void databaseOpened();
    }

    private static EncryptedDbAdapter instance;

    public SQLiteDatabase database;
    private EncryptedDbHelper helper;
    private String password;

    public static synchronized EncryptedDbAdapter getInstance() {
        if (instance == null) {
            instance = new EncryptedDbAdapter();
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTx(SQLiteDatabase db) {
        db.beginTransaction();
    }

    public static void beginTransaction(SQLiteDatabase db) {
        beginTx(db);
    }

    /**
     * Opens the named database with the key, creating it at the helper's schema version or
     * upgrading it. A database created here is filled with the factory data of the asset files.
     */
    public synchronized void openOrCreate(Context context, String databaseName, String password) {
        close();
        this.password = password;
        boolean isNew = !context.getDatabasePath(databaseName).exists();
        try {
            SQLiteDatabase.loadLibs(context);
            helper = new EncryptedDbHelper(this, context, databaseName);
            database = helper.getWritableDatabase(password == null ? "" : password);
            if (isNew) {
                XmlLoader loader = new XmlLoader();
                loader.loadAssetXml(context, database, "v4_5_data.xml");
                loader.loadAssetXml(context, database, "v4_7_data.xml");
            }
        } catch (Exception e) {
            Log.e("EncryptedDbAdapter", "could not open " + databaseName, e);
            close();
            if (isNew) {
                context.deleteDatabase(databaseName);
            }
        }
    }

    /**
     * Opens "<username>_data.db" off the UI thread, then calls back on the UI thread.
     */
    public void openOrCreateAsync(final Activity activity, final String username, final String password,
                                  final databaseOpenedCallback callback) {
        final Context context = activity.getApplicationContext();
        AsyncTask.execute(() -> {
            openOrCreate(context, username + "_data.db", password);
            activity.runOnUiThread(callback::databaseOpened);
        });
    }

    /** Keeps the key the open database now has, after a rekey. */
    public void setPassword(String password) {
        this.password = password;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }
}
