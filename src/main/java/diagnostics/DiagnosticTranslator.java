package diagnostics;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the diagnostic codes that support sends in a user message. A code names a table of the
 * diary database; its answer tells how many rows the table holds and, for synced tables, how many
 * are not yet synced.
 */
public class DiagnosticTranslator {

    private final SQLiteDatabase database;

    public DiagnosticTranslator(SQLiteDatabase database) {
        this.database = database;
    }

    public JSONObject translate(String code) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        if (!exists("table", code)) {
            result.put("error", "unknown code");
            return result;
        }
        // the name is one of the database's own tables, so it can stand in the SQL
        result.put("rows", count("SELECT COUNT(*) FROM " + code));
        if (hasColumn(code, "syncstatus")) {
            result.put("unsynced", count("SELECT COUNT(*) FROM " + code + " WHERE syncstatus=0"));
        }
        return result;
    }

    private boolean exists(String type, String name) {
        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name=?", new String[] {type, name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private boolean hasColumn(String table, String column) {
        Cursor c = database.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return c.getColumnIndex(column) >= 0;
        } finally {
            c.close();
        }
    }

    private long count(String sql) {
        Cursor c = database.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
