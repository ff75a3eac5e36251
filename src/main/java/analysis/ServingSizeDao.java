/*
 * Stores serving-size records in the encrypted servingsize table and converts them to and from the
 * JSON used by sync. Incoming server payloads go through parseObjects or parseSuccess, which read
 * only id and lastModified. The full record is parsed later by parseDepth, inside insertJson or
 * replace, before insert writes it. Server copies are marked syncstatus 1 and tagged with the
 * session account's uuid in the user column. getLastModified reads the newest such row, while
 * toUnsyncedJson collects this account's syncstatus 0 rows for upload; rows are addressed by _id
 * for update and delete and by uuid for lookup.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.ServingSize;
import app.model.SyncEntity;

public class ServingSizeDao implements ServingSizeStore
{
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Account whose uuid is written to the user column of parsed records and scopes
	 * getLastModified, deleteForUser and toUnsyncedJson.
	 */
	private Account session;

	public ServingSizeDao(SQLiteDatabase database, Account session)
	{
		this.database = database;
		this.session = session;
	}

	/**
	 * Builds a stub holding only the uuid, the last-modified time (epoch milliseconds from the
	 * JSON) and the session owner; every other field keeps its ServingSize default. Throws if id
	 * or lastModified is missing.
	 */
	private ServingSize parseBasic(JSONObject json) throws JSONException
	{
		ServingSize syncObject = new ServingSize();
		syncObject.uuid = json.getString("id");
		syncObject.lastModified = new Date(json.getLong("lastModified"));
		syncObject.source = session.uuid;
		return syncObject;
	}

	/**
	 * Full parse at depth 0, which is within parseDepth's limit, so an object is returned unless a
	 * key is missing.
	 */
	private ServingSize parse(JSONObject json) throws JSONException
	{
		return parseDepth(json, 0);
	}

	/**
	 * Reads the objects array into stubs and keeps the raw JSON on each, so insertJson or replace
	 * can parse the full record later. A missing array or a malformed entry ends the loop, and
	 * whatever was collected before it is returned, possibly an empty list.
	 */
	@Override
	public ArrayList parseObjects(JSONObject json)
	{
		ArrayList results = new ArrayList();

		try
		{
			JSONArray objs = json.getJSONArray("objects");

			for (int i=0; i < objs.length(); i++)
			{
				JSONObject obj = (JSONObject) objs.get(i);

				SyncEntity newObject = parseBasic(obj);

				if (newObject != null)
				{
					newObject.json = obj;
					results.add(newObject);
				}
			}
		}
		catch (JSONException e)
		{
			// just take what we have.... for now.
		}

		return results;
	}

	/**
	 * Same walk as parseObjects but over the success array and without attaching the JSON, so the
	 * stubs carry only uuid, lastModified and source.
	 */
	@Override
	public ArrayList parseSuccess(JSONObject json)
	{
		ArrayList results = new ArrayList();

		try
		{
			JSONArray objs = json.getJSONArray("success");

			for (int i=0; i < objs.length(); i++)
			{
				JSONObject obj = (JSONObject) objs.get(i);
				ServingSize syncObject = parseBasic(obj);
				results.add(syncObject);
			}
		}
		catch (JSONException e)
		{
			// just take what we have.... for now.
		}

		return results;
	}

	/**
	 * Overwrites every mapped column of the row whose _id equals entity.id. Returns true only when
	 * at least one row changed; an unknown id or a database exception gives false. The entity must
	 * be a ServingSize or the cast throws.
	 */
	@Override
	public boolean update(SyncEntity entity)
	{
		ServingSize syncObject = (ServingSize) entity;
		boolean result = false;

		ContentValues values = new ContentValues();
		values.put("lastmodified", syncObject.lastModified.getTime());
		values.put("syncstatus", syncObject.syncStatus);
		values.put("deleted", syncObject.deleted);

		values.put("uuid", syncObject.uuid);
		values.put("type", syncObject.type);
		values.put("system", syncObject.system);
		values.put("size", syncObject.size);
		values.put("name", syncObject.name);
		values.put("abbreviation", syncObject.abbreviation);
		values.put("isfactory", syncObject.isFactory);
		values.put("isbase", syncObject.isBase);

		values.put("basemultiplier", syncObject.baseMultiplier);
		// The group and description fields go to the countrycode and languagecode columns,
		// matching the countryCode and languageCode keys that parseDepth reads into them.
		values.put("countrycode", syncObject.group);
		values.put("languagecode", syncObject.description);

		values.put("user", syncObject.source);
		values.put("baseservingsizeuuid", syncObject.baseServingSize);
		values.put("ingesteduuid", syncObject.item);

		long rowsAffected = 0;

		try
		{
			rowsAffected = database.update("servingsize", values, "_id=" + syncObject.id, null);

			if (rowsAffected > 0)
			{
				result = true;
			}
		 }
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the newest lastmodified among this account's rows with syncstatus 1. With no such
	 * row the value stays 0, so the result is the Unix epoch.
	 */
	@Override
	public Date getLastModified()
	{
		String rawQuery = "SELECT lastmodified FROM servingsize WHERE user=? AND syncstatus = 1 ORDER BY lastmodified DESC LIMIT 1";

		Log.i("ServingSizeDAO", "RAW = " + rawQuery);

		// Queries through the EncryptedDbAdapter singleton rather than the database passed to the
		// constructor.
		Cursor testCursor = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(rawQuery, new String[] {String.valueOf(session.uuid)});
		Log.i("ServingSizeDAO", "cursor count = " + testCursor.getCount());

		long lastModified = 0;
		if (testCursor.moveToFirst())
		{
			lastModified = testCursor.getLong(0);
		}

		testCursor.close();

		return new Date(lastModified);
	}

	/**
	 * Parses the full record from the JSON that parseObjects attached and inserts it as a new row,
	 * returning the row id or -1.
	 */
	@Override
	public long insertJson(SyncEntity syncObject) throws JSONException
	{
		ServingSize object = parse(syncObject.json);

		return insert(object);
	}

	/**
	 * Swaps a local placeholder for the server's version: the placeholder row is deleted by _id,
	 * then the fully parsed record is inserted with syncStatus 1 and its new row id is stored on
	 * the parsed object.
	 */
	@Override
	public boolean replace(SyncEntity dummyObject, SyncEntity realObject) throws JSONException
	{
		boolean success = true;

		// Reassigning the parameter means the caller's realObject is not the instance that
		// receives the new id.
		realObject = parse(realObject.json);

		if (null != realObject)
		{
			deleteById(dummyObject.id);
			realObject.syncStatus = 1;
			realObject.id = insert(realObject);
		}

		return success;
	}

	/**
	 * Inserts all mapped columns as a new row and returns the row id, or -1 when entity is null or
	 * the insert throws.
	 */
	public long insert(SyncEntity entity)
	{
		long newObject = -1;

		//nulls happen when deleting
		if (null == entity)
		{
			return newObject;
		}

		ServingSize syncObject = (ServingSize) entity;

		ContentValues values = new ContentValues();
		values.put("lastmodified", syncObject.lastModified.getTime());
		values.put("syncstatus", syncObject.syncStatus);
		values.put("deleted", syncObject.deleted);

		values.put("uuid", syncObject.uuid);
		values.put("type", syncObject.type);
		values.put("system", syncObject.system);
		values.put("size", syncObject.size);
		values.put("name", syncObject.name);
		values.put("abbreviation", syncObject.abbreviation);
		values.put("isfactory", syncObject.isFactory);
		values.put("isbase", syncObject.isBase);

		values.put("basemultiplier", syncObject.baseMultiplier);
		values.put("countrycode", syncObject.group);
		values.put("languagecode", syncObject.description);

		values.put("user", syncObject.source);
		values.put("baseservingsizeuuid", syncObject.baseServingSize);
		values.put("ingesteduuid", syncObject.item);

		try
		{
			newObject = database.insert("servingsize", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return newObject;
	}

	/**
	 * Within one transaction, returns the _id of an existing row with the same uuid, or inserts ss
	 * and returns the new id. For example, if uuid abc is already stored at _id 7, the result is 7
	 * and nothing is written; otherwise insert's id, or -1 on failure, is returned.
	 */
	public long insertOrGetId(ServingSize ss)
	{
		long newObject = -1;

		EncryptedDbAdapter.beginTx(database);

		ServingSize checkExists = (ServingSize) findByUuid(ss.uuid);
		if (null != checkExists)
		{
			// The early exit has to end the transaction itself, since the finally block below
			// covers only the insert path.
			database.setTransactionSuccessful();
			database.endTransaction();
			return checkExists.id;
		}

		try
		{
			newObject = insert(ss);
			database.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}

		return newObject;
	}

	/**
	 * Removes the row with the given _id; true only if a row was removed.
	 */
	public boolean deleteById(long id)
	{
		boolean success = false;
		int rowsAffected = 0;

		try
		{
			rowsAffected = database.delete("servingsize", "_id=" + id, null);

			if (rowsAffected > 0)
			{
				success = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Removes every row whose user column equals the session uuid; false when none matched or the
	 * delete threw.
	 */
	public boolean deleteForUser()
	{
		boolean success = false;
		int rowsAffected = 0;

		try
		{
			rowsAffected = database.delete("servingsize", "user=?", new String[] {String.valueOf(session.uuid)});

			if (rowsAffected > 0)
			{
				success = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Loads the first row whose uuid matches into a ServingSize, or returns null when none
	 * matches. Integer flags are read back as nonzero checks, and the uuid argument is used in
	 * place of the column value.
	 */
	@Override
	public ServingSize findByUuid(String uuid)
	{
		ServingSize theObject = null;

		//TODO pass ALL columns?
		Cursor cursor = database.query(true, "servingsize", new String[] {"_id", "lastmodified", "syncstatus", "deleted", "uuid", "size", "name", "type", "system", "abbreviation", "isfactory", "isbase", "basemultiplier", "countrycode", "languagecode", "user", "baseservingsizeuuid", "ingesteduuid"}, "uuid=?", new String[] {String.valueOf(uuid)}, null, null, null, null);

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				long lastModifiedInt = cursor.getLong(cursor.getColumnIndex("lastmodified"));
				int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
				boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;

				String type = cursor.getString(cursor.getColumnIndex("type"));
				String system = cursor.getString(cursor.getColumnIndex("system"));
				float size = cursor.getFloat(cursor.getColumnIndex("size"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String abbreviation = cursor.getString(cursor.getColumnIndex("abbreviation"));
				boolean isFactory = cursor.getInt(cursor.getColumnIndex("isfactory")) != 0;
				boolean isBase = cursor.getInt(cursor.getColumnIndex("isbase")) != 0;

				float baseMultiplier = cursor.getFloat(cursor.getColumnIndex("basemultiplier"));
				String countryCode = cursor.getString(cursor.getColumnIndex("countrycode"));
				String languageCode = cursor.getString(cursor.getColumnIndex("languagecode"));

				String source = cursor.getString(cursor.getColumnIndex("user"));
				String baseServingSizeUuid = cursor.getString(cursor.getColumnIndex("baseservingsizeuuid"));
				String itemUuid = cursor.getString(cursor.getColumnIndex("ingesteduuid"));

				Date lastModified = new Date(lastModifiedInt);

				theObject = new ServingSize(id, uuid, lastModified, syncStatus, deleted, type, system, size, name, abbreviation, isFactory, isBase, baseMultiplier, baseServingSizeUuid, itemUuid, countryCode, languageCode, source);
			}
			cursor.close();
		}

		return theObject;
	}

	/**
	 * Runs a distinct query with the caller's raw SQL condition and no bound arguments, so the
	 * string must already be complete, quoted SQL. No matching row gives an empty list.
	 */
	public ArrayList findWhere(String where)
	{
		ServingSize theObject = null;
		ArrayList results = new ArrayList();
		
		//TODO pass ALL columns?
		Cursor cursor = database.query(true, "servingsize", new String[] {"_id", "lastmodified", "syncstatus", "deleted", "uuid", "size", "name", "type", "system", "abbreviation", "isfactory", "isbase", "basemultiplier", "countrycode", "languagecode", "user", "baseservingsizeuuid", "ingesteduuid"}, where, null, null, null, null, null);

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				// After moveToFirst, stepping getCount times with moveToNext visits each row
				// exactly once.
				for (int i=0; i < cursor.getCount(); i++)
				{
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
					long lastModifiedInt = cursor.getLong(cursor.getColumnIndex("lastmodified"));
					int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
					boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;

					String type = cursor.getString(cursor.getColumnIndex("type"));
					String system = cursor.getString(cursor.getColumnIndex("system"));
					String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
					float size = cursor.getFloat(cursor.getColumnIndex("size"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String abbreviation = cursor.getString(cursor.getColumnIndex("abbreviation"));
					boolean isFactory = cursor.getInt(cursor.getColumnIndex("isfactory")) != 0;
					boolean isBase = cursor.getInt(cursor.getColumnIndex("isbase")) != 0;

					float baseMultiplier = cursor.getFloat(cursor.getColumnIndex("basemultiplier"));
					String countryCode = cursor.getString(cursor.getColumnIndex("countrycode"));
					String languageCode = cursor.getString(cursor.getColumnIndex("languagecode"));

					String source = cursor.getString(cursor.getColumnIndex("user"));
					String baseServingSizeUuid = cursor.getString(cursor.getColumnIndex("baseservingsizeuuid"));
					String itemUuid = cursor.getString(cursor.getColumnIndex("ingesteduuid"));

					Date lastModified = new Date(lastModifiedInt);

					theObject = new ServingSize(id, uuid, lastModified, syncStatus, deleted, type, system, size, name, abbreviation, isFactory, isBase, baseMultiplier, baseServingSizeUuid, itemUuid, countryCode, languageCode, source);

					results.add(theObject);

					cursor.moveToNext();
				}
			}

			cursor.close();
		}

		return results;
	}

	/**
	 * Builds the upload payload from this account's rows still at syncstatus 0, as opposed to the
	 * 1 that parseDepth and replace set, each serialized with toJson(true). A user id a'b becomes
	 * the literal 'a''b'. An empty array means no such rows exist.
	 */
	public JSONArray toUnsyncedJson()
	{
		// quotes in the user id are doubled so they stay inside the SQL literal
		ArrayList unsyncs = findWhere("syncstatus = 0 AND user='" + String.valueOf(session.uuid).replace("'", "''") + "'");

		JSONArray results = new JSONArray();

		// The unchecked cast relies on findWhere adding only ServingSize objects.
		for (ServingSize syncObject : (ArrayList<ServingSize>) unsyncs)
		{
			JSONObject json = syncObject.toJson(true);

			results.put(json);
		}

		return results;
	}

	/**
	 * Reads every field from the full server JSON and throws JSONException if any key is absent or
	 * of the wrong type. When depthCount exceeds 5 nothing is read and null is returned.
	 * syncStatus is forced to 1 and source to the session uuid, whatever the JSON holds.
	 */
	public ServingSize parseDepth(JSONObject json, int depthCount) throws JSONException
	{
		ServingSize object = null;

		if (depthCount <= 5)
		{
			object = new ServingSize();

			object.uuid = json.getString("id");
			object.type = json.getString("type");
			object.system = json.getString("system");
			// size and baseMultiplier arrive as doubles and are narrowed to float, matching the
			// getFloat reads in findByUuid and findWhere.
			object.size = (float)json.getDouble("size");
			object.name = json.getString("name");
			object.abbreviation = json.getString("abbreviation");
			object.isFactory = json.getBoolean("isFactory");
			object.isBase = json.getBoolean("isBase");

			object.baseMultiplier = (float)json.getDouble("baseMultiplier");
			object.group = json.getString("countryCode");
			object.description = json.getString("languageCode");

			object.syncStatus = 1;
			object.source = session.uuid;

			object.baseServingSize = json.getString("baseServingSize");
			object.item = json.getString("item");

			object.lastModified = new Date(json.getLong("lastModified"));
			object.deleted = json.getBoolean("deleted");
		}

		return object;
	}

	public Account getSession()
	{
		return session;
	}

}
