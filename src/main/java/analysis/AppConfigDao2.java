/*
 * Reads rows of the appconfig table through a plain Android SQLite handle and turns each row into
 * an AppConfig; it offers no writes.
 */
package analysis;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.AppConfig;

public class AppConfigDao2 {
	private SQLiteDatabase db = null;

	public AppConfigDao2(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * whereClause is passed straight through as the selection, so null selects every row; an empty
	 * list comes back when the cursor is null or has no rows, and the cursor is closed before
	 * returning.
	 */
	public ArrayList list(String whereClause) {
		ArrayList records = new ArrayList();
		Cursor cur = db.query("appconfig", new String[] { "_id",
				"appdataversion", "upgradestep", "reviewateventnumber",
				"acceptedterms", "acceptedbeta", "defaultloginuser_id",
				"user_id" }, whereClause, null, null, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				AppConfig obj = null;
				for (int x = 0; x < cur.getCount(); x++) {
					long _id = cur.getLong(cur.getColumnIndex("_id"));
					float appdataversion = cur.getFloat(cur
							.getColumnIndex("appdataversion"));
					int upgradestep = cur.getInt(cur
							.getColumnIndex("upgradestep"));
					int reviewateventnumber = cur.getInt(cur
							.getColumnIndex("reviewateventnumber"));
					// Flags are stored as integers and any non-zero value reads as true, so 1 and
					// 2 both give true.
					boolean acceptedterms = cur.getInt(cur
							.getColumnIndex("acceptedterms")) != 0;
					boolean acceptedbeta = cur.getInt(cur
							.getColumnIndex("acceptedbeta")) != 0;
					long defaultloginuser_id = cur.getLong(cur
							.getColumnIndex("defaultloginuser_id"));
					long user_id = cur.getLong(cur.getColumnIndex("user_id"));
					// The constructor takes the two user ids before the two flags, unlike the
					// column order, and its last argument is the literal 0.
					obj = new AppConfig(_id, appdataversion, upgradestep,
							reviewateventnumber, defaultloginuser_id, user_id,
							acceptedterms, acceptedbeta, 0);
					records.add(obj);

					cur.moveToNext();
				}
			}
			cur.close();
		}
		return records;
	}
}
