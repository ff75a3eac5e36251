/*
 * Inserts one ingestedtoingestedtype row per TimedKey, storing key as the ingested uuid and
 * timestamp as the type id, and returns the row id or -1 if the insert throws.
 */
package analysis;

import android.content.ContentValues;

import app.model.TimedKey;
import net.sqlcipher.database.SQLiteDatabase;

public class IngestedToIngestedTypeDao {
	private SQLiteDatabase db = null;

	public IngestedToIngestedTypeDao(SQLiteDatabase db) {
		this.db = db;
	}

	public long insert(TimedKey obj) {
		ContentValues values = new ContentValues();
		values.put("ingesteduuid", obj.key);
		values.put("ingestedtype_id", obj.timestamp);

		long rowId = -1;
		try {
			rowId = db.insert("ingestedtoingestedtype", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}
}
