/*
 * Provides insert, lookup, listing, update and delete for the ingestedeventtype table on a
 * SQLCipher database, mapping each row to an EventType. Every reader asks for the same five
 * columns and builds the EventType with a null last argument. Writes print and swallow exceptions
 * and report failure through their return value: -1 for insert, false for delete and update. Only
 * update opens its own transaction; the other methods run in whatever transaction the caller
 * holds.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import app.model.EventType;
import net.sqlcipher.database.SQLiteDatabase;
import app.EncryptedDbAdapter;

public class IngestedEventTypeDao {
	private SQLiteDatabase db = null;

	public IngestedEventTypeDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * _id is not put into the values, so the database assigns it; rowId stays -1 if the insert
	 * throws.
	 */
	public long insert(EventType obj) {
		ContentValues values = new ContentValues();
		values.put("name", obj.name);

		values.put("position", obj.position);
		values.put("user_id", obj.userId);
		values.put("languages_id", obj.languagesId);

		long rowId = -1;
		try {
			rowId = db.insert("ingestedeventtype", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Returns true when at least one row matched; a thrown exception is printed and reported as
	 * false.
	 */
	public boolean delete(long rowId) {

		boolean didDelete = false;
		try {
			int rowCount = db.delete("ingestedeventtype", "_id=" + rowId, null);
			if (rowCount > 0) {
				didDelete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return didDelete;
	}

	/**
	 * Runs a DISTINCT query on _id and reads only the first row; the EventType carries the rowId
	 * argument rather than the stored _id, and null is returned when no row matches.
	 */
	public EventType getById(long rowId) {
		EventType eventtype = null;
		Cursor cur = db.query(true, "ingestedeventtype", new String[] { "_id",
				"name", "position", "user_id", "languages_id" }, "_id="
				+ rowId, null, null, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {

				String name = cur.getString(cur.getColumnIndex("name"));
				int position = cur.getInt(cur.getColumnIndex("position"));
				long user_id = cur.getLong(cur.getColumnIndex("user_id"));
				long languages_id = cur.getLong(cur
						.getColumnIndex("languages_id"));
				eventtype = new EventType(rowId, name, position, user_id,
						languages_id, null);
			}
			cur.close();
		}

		return eventtype;
	}

	/**
	 * The argument is used as the entire selection clause, so the caller passes a full SQL
	 * condition, or null for every row; results are sorted by position.
	 */
	public ArrayList listByPosition(String therapy_id) {
		ArrayList records = new ArrayList();
		Cursor cur = db.query("ingestedeventtype", new String[] { "_id",
				"name", "position", "user_id", "languages_id" }, therapy_id,
				null, null, null, "position");

		if (cur != null) {
			if (cur.moveToFirst()) {
				EventType eventtype = null;
				for (int x = 0; x < cur.getCount(); x++) {
					long rowId = cur.getLong(cur.getColumnIndex("_id"));
					String name = cur.getString(cur.getColumnIndex("name"));
					int position = cur.getInt(cur.getColumnIndex("position"));
					long user_id = cur.getLong(cur.getColumnIndex("user_id"));
					long languages_id = cur.getLong(cur
							.getColumnIndex("languages_id"));
					eventtype = new EventType(rowId, name, position, user_id,
							languages_id, null);
					records.add(eventtype);

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return records;
	}

	/**
	 * Same row mapping as listByPosition, but results are sorted by _id.
	 */
	public ArrayList listById(String therapy_id) {
		ArrayList records = new ArrayList();
		Cursor cur = db.query("ingestedeventtype", new String[] { "_id",
				"name", "position", "user_id", "languages_id" }, therapy_id,
				null, null, null, "_id");

		if (cur != null) {
			if (cur.moveToFirst()) {
				EventType eventtype = null;
				for (int x = 0; x < cur.getCount(); x++) {
					long rowId = cur.getLong(cur.getColumnIndex("_id"));
					String name = cur.getString(cur.getColumnIndex("name"));
					int position = cur.getInt(cur.getColumnIndex("position"));
					long user_id = cur.getLong(cur.getColumnIndex("user_id"));
					long languages_id = cur.getLong(cur
							.getColumnIndex("languages_id"));
					eventtype = new EventType(rowId, name, position, user_id,
							languages_id, null);
					records.add(eventtype);

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return records;
	}

	public boolean update(EventType obj) {
		ContentValues values = new ContentValues();
		values.put("name", obj.name);

		values.put("position", obj.position);
		values.put("user_id", obj.userId);
		values.put("languages_id", obj.languagesId);

		boolean didUpdate = false;
		// If beginTx throws, the finally block is never reached; if update throws,
		// setTransactionSuccessful is skipped, so endTransaction rolls the change back.
		EncryptedDbAdapter.beginTx(db);
		try {
			int rowCount = db.update("ingestedeventtype", values, "_id="
					+ obj.id, null);
			if (rowCount > 0) {
				didUpdate = true;
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return didUpdate;
	}

}
