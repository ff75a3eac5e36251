/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException, thrown by the stand-in
 * SQLiteDatabase when a database is opened with a key it was not created with.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }
}
