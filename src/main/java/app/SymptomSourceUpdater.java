/*
 * Implements a ThrowingTask whose run() sets the source column of every row in the ingested table
 * to 'mySymptoms', since the UPDATE has no WHERE clause.
 */
package app;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class SymptomSourceUpdater implements ThrowingTask {

    private Context context;
    private SQLiteDatabase db;

    public SymptomSourceUpdater(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    @Override
    public void run() {
        markSymptomSource(); 
    }

    private void markSymptomSource() {
        db.execSQL("UPDATE ingested SET source = 'mySymptoms'");
    }
}
