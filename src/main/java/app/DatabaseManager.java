/*
 * Shares one process-wide SQLiteDatabase through a static field that DatabaseHelper opens lazily;
 * its beginTransaction is what onUpgrade calls.
 */
package app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

    public static SQLiteDatabase database;
    private static Context context;
    public DatabaseHelper helper = null;

    public DatabaseManager(Context context){
        DatabaseManager.context = context;
    }

    public void close(){
        helper.close();
        database = null;
    }

    public DatabaseManager open(){
        if (helper==null){
            helper = new DatabaseHelper(this, context);
        }
        // The first getWritableDatabase call triggers onUpgrade, and close resets the handle so a
        // later open reopens it.
        if (database==null){
            database = helper.getWritableDatabase();
        }
        return this;
    }

    public static void beginTransaction(SQLiteDatabase db){
        db.beginTransaction();
    }

}
