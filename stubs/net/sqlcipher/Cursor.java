/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library cannot load on the JVM).
 * Only what the app uses: a cursor over a database opened by the stand-in SQLiteDatabase.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
