/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native library
 * cannot load on the JVM, so this class stores through android.database.sqlite (Robolectric's
 * real SQLite). It keeps SQLCipher's rule that a database is opened only with the key it was
 * created with: a check value of the key is kept in the file's application_id header field
 * (0 for a database without a key). The data itself is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    /** Not used by the stand-in; kept so that callers can pass null as SQLCipher allows. */
    public interface CursorFactory {
    }

    private static final Pattern REKEY = Pattern.compile("(?is)\\s*PRAGMA\\s+rekey\\s*=\\s*[\"'](.*)[\"']\\s*;?\\s*");
    private static final Pattern ATTACH_KEY = Pattern.compile("(?is)(\\s*ATTACH\\s+DATABASE\\s+.*?\\s+AS\\s+(\\w+))\\s+KEY\\s+'(.*)'\\s*;?\\s*");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*");

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
        // nothing to load: the stand-in uses the platform's SQLite
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags);
        try {
            checkKey(db, password);
        } catch (SQLiteException e) {
            db.close();
            throw e;
        }
        return new SQLiteDatabase(db);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        file.getParentFile().mkdirs();
        return openDatabase(file.getPath(), password, factory, OPEN_READWRITE | CREATE_IF_NECESSARY);
    }

    static int keyCheck(String password) {
        if (password == null || password.isEmpty()) {
            return 0;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            int v = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
            return v == 0 ? 1 : v;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkKey(android.database.sqlite.SQLiteDatabase db, String password) {
        int stored = (int) DatabaseUtils.longForQuery(db, "PRAGMA application_id", null);
        int wanted = keyCheck(password);
        if (stored == wanted) {
            return;
        }
        long tables = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name != 'android_metadata'", null);
        if (stored == 0 && tables == 0) {
            db.execSQL("PRAGMA application_id = " + wanted);
            return;
        }
        throw new SQLiteException("file is not a database");
    }

    public void rawExecSQL(String sql) {
        Matcher m = REKEY.matcher(sql);
        if (m.matches()) {
            db.execSQL("PRAGMA application_id = " + keyCheck(m.group(1).replace("\"\"", "\"")));
            return;
        }
        m = ATTACH_KEY.matcher(sql);
        if (m.matches()) {
            // the attached database keeps the check value of its key, as a main database does
            db.execSQL(m.group(1));
            int wanted = keyCheck(m.group(3).replace("''", "'"));
            if (wanted != 0) {
                db.execSQL("PRAGMA " + m.group(2) + ".application_id = " + wanted);
            }
            return;
        }
        m = EXPORT.matcher(sql);
        if (m.matches()) {
            export(m.group(1));
            return;
        }
        db.execSQL(sql);
    }

    /** Copies the schema and the rows of the main database into the attached database. */
    private void export(String target) {
        android.database.Cursor c = db.rawQuery(
                "SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type = 'table' DESC", null);
        try {
            while (c.moveToNext()) {
                String sql = c.getString(2).replaceFirst("(?i)^(CREATE\\s+(UNIQUE\\s+)?(TABLE|INDEX|VIEW|TRIGGER)\\s+)", "$1" + target + ".");
                db.execSQL(sql);
                if ("table".equals(c.getString(0))) {
                    db.execSQL("INSERT INTO " + target + ".\"" + c.getString(1) + "\" SELECT * FROM main.\"" + c.getString(1) + "\"");
                }
            }
        } finally {
            c.close();
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public net.sqlcipher.Cursor query(boolean distinct, String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }

    private static final class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
