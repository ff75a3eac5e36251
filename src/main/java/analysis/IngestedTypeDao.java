/*
 * Inserts one ingestedtype row from a NamedValue, storing name as the description, value as the
 * name and updatedAt as the languages id, and returns the row id or -1 on an exception.
 */
package analysis;

import android.content.ContentValues;

import app.model.NamedValue;
import net.sqlcipher.database.SQLiteDatabase;

public class IngestedTypeDao {
	private SQLiteDatabase db = null;

	public IngestedTypeDao(SQLiteDatabase db) {
		this.db = db;
	}

	public long insert(NamedValue obj) {
		ContentValues values = new ContentValues();
		values.put("description", obj.name);
		values.put("name", obj.value);

		values.put("languages_id", obj.updatedAt);

		long rowId = -1;
		try {
			rowId = db.insert("ingestedtype", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}
}
