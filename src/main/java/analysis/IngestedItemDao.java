/*
 * Stores food items as rows of the "ingested" table in an SQLCipher database and converts them to
 * and from JSON for sync with a server. Reads go through cursorToItem and writes through
 * toContentValues, and many queries are limited to rows whose user column equals the session
 * account's uuid. On download, parseObjects and parseSuccess read short summaries, while
 * insertJson and replace turn the full JSON into a row and write ingredient links through a lazily
 * created IngestedToIngestedDao. Before upload, startCycleCheck (run by isAcyclic) walks the base
 * items and ingredients of unsynced items depth-first and records the visit order and any cycles
 * in fields. toJsonArray then builds its output from that visit order, so a cycle check must run
 * first.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.CloudStatus;
import app.model.FoodItem;
import app.model.ItemEntry;
import app.model.SyncEntity;

public class IngestedItemDao implements ServingSizeStore {
	private SQLiteDatabase database;

	/**
	 * Projection for every query on the plain table; cursorToItem looks columns up by name, so
	 * every name here must also appear in the aliased projection of queryAliased.
	 */
	private static String[] columns = { "_id", "lastmodified", "syncstatus", "deleted", "uuid", "description",
			"frequency", "iscommonallergen", "isfactory", "isitem", "name", "numberofingestedevents", "suspectcount",
			"barcode", "brand", "ingredientcount", "usage", "baseitem", "ingredientnames", "creationdate", "isincloud",
			"accuracyscore", "user", "dcsub", "source", "verified", "flattened", "ingestedcategory_id", "languages_id" };

	/**
	 * Uuids in the order visit first reached them on each path; an item reached through several
	 * branches appears more than once.
	 */
	private ArrayList visitOrder;

	/**
	 * Each entry is the path list that closed a cycle, ending with the repeated uuid.
	 */
	private ArrayList cycles;

	/**
	 * Set by visit and cleared only by startCycleCheck, so it covers every root of the latest
	 * check.
	 */
	private boolean cycleFound;

	/**
	 * Created on first use in parseFromJson, replace or startCycleCheck; findChildren uses it
	 * without a null check, so one of those must have run first.
	 */
	private IngestedToIngestedDao ingredientLinks = null;

	private HashSet pending = new HashSet();

	private ArrayList resultList = null;

	/**
	 * Account whose uuid fills the user column on writes and filters the scoped queries.
	 */
	private Account session;

	public IngestedItemDao(SQLiteDatabase database, Account acc) {
		this.database = database;
		session = acc;
	}

	/**
	 * Booleans are stored as integers, and any non-zero value reads as true; the cursor must
	 * contain every column named in columns, or getColumnIndex fails.
	 */
	private FoodItem cursorToItem(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
		long serverModified = cursor.getLong(cursor.getColumnIndex("lastmodified"));
		int syncStatus = cursor.getInt(cursor.getColumnIndex("syncstatus"));
		boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) != 0;
		String description = cursor.getString(cursor.getColumnIndex("description"));
		int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
		boolean iscommonallergen = cursor.getInt(cursor.getColumnIndex("iscommonallergen")) != 0;
		boolean isfactory = cursor.getInt(cursor.getColumnIndex("isfactory")) != 0;
		boolean isitem = cursor.getInt(cursor.getColumnIndex("isitem")) != 0;
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int numberofingestedevents = cursor.getInt(cursor.getColumnIndex("numberofingestedevents"));
		int suspectcount = cursor.getInt(cursor.getColumnIndex("suspectcount"));
		String barcode = cursor.getString(cursor.getColumnIndex("barcode"));
		String brand = cursor.getString(cursor.getColumnIndex("brand"));
		int ingredientcount = cursor.getInt(cursor.getColumnIndex("ingredientcount"));
		int usage = cursor.getInt(cursor.getColumnIndex("usage"));
		String baseitem = cursor.getString(cursor.getColumnIndex("baseitem"));

		String ingredientnames = cursor.getString(cursor.getColumnIndex("ingredientnames"));
		long creationdate = cursor.getLong(cursor.getColumnIndex("creationdate"));
		int isincloud = cursor.getInt(cursor.getColumnIndex("isincloud"));
		int accuracyscore = cursor.getInt(cursor.getColumnIndex("accuracyscore"));
		String username = cursor.getString(cursor.getColumnIndex("user"));
		String dcSub = cursor.getString(cursor.getColumnIndex("dcsub"));
		String source = cursor.getString(cursor.getColumnIndex("source"));
		int verified = cursor.getInt(cursor.getColumnIndex("verified"));

		long categoryid = cursor.getLong(cursor.getColumnIndex("ingestedcategory_id"));
		long languages_id = cursor.getLong(cursor.getColumnIndex("languages_id"));
		boolean hasFlatSet = cursor.getInt(cursor.getColumnIndex("flattened")) != 0;

		return new FoodItem(id, new Date(serverModified), syncStatus, deleted, uuid, description, frequency,
				iscommonallergen, isfactory, isitem, name, numberofingestedevents, suspectcount, barcode, brand,
				ingredientcount, usage, baseitem, ingredientnames, creationdate, isincloud, accuracyscore, categoryid,
				languages_id, username, dcSub, source, verified, hasFlatSet);
	}

	/**
	 * Single quotes are doubled so the uuid stays inside the SQL literal, e.g. O'B becomes 'O''B';
	 * a null uuid becomes the text "null" through String.valueOf.
	 */
	private HashSet findChildren(String uuid) {

		String where = "ingestedparentuuid='" + String.valueOf(uuid).replace("'", "''") + "'";
		return ingredientLinks.getChildUuids(where);
	}

	/**
	 * Fills only uuid, lastModified and owner; the full JSON is attached later by parseObjects.
	 */
	private FoodItem parseSummary(JSONObject obj) throws JSONException {
		FoodItem ret = new FoodItem();
		ret.uuid = obj.getString("id");
		ret.lastModified = new Date(obj.getLong("lastModified"));
		ret.ownerId = session.uuid;
		return ret;
	}

	/**
	 * Returns rows still marked syncstatus 0 that are not built in and belong to this account,
	 * oldest change first; the ORDER BY rides in the selection because findItems is given no
	 * order.
	 */
	private ArrayList findUnsynced() {

		String sel;
		sel = "syncstatus = 0 AND " + "isFactory = 0 AND " + "user = " + "'" + session.uuid + "' " + "ORDER BY "
				+ "lastmodified";
		return findItems(sel, null);
	}

	// Unsynced items in reverse visit order, each uuid only once.
	private ArrayList collectPending() {
		// Keeps the first occurrence after reversal, e.g. visitOrder [A, B, C, B] reverses to [B,
		// C, B, A] and gives [B, C, A].
		ArrayList<String> u = new ArrayList();
		ArrayList result = new ArrayList();
		if (visitOrder == null || visitOrder.size() == 0) {
			return result;
		}

		// Reverses the field itself. Because visit records an item before its base item and
		// ingredients, ingredients now come before the items that use them.
		Collections.reverse(visitOrder);

		for (String uuid: (ArrayList<String>) visitOrder) {
			if (!u.contains(uuid)) {
				u.add(uuid);
			}
		}
		for (String uuid: u) {
			FoodItem item = findByUuid(uuid);
			// Drops uuids with no row for this account and items already marked synced.
			if (item != null && item.syncStatus == 0) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Field and column names differ for several pairs, e.g. version goes to frequency, remoteId to
	 * baseitem and cloudStatus to isincloud; _id is left out, so insert lets the database assign
	 * it and update keeps it.
	 */
	private ContentValues toContentValues(FoodItem i) {
		ContentValues cv = new ContentValues();
		cv.put("lastmodified", i.lastModified.getTime());
		cv.put("syncstatus", i.syncStatus);
		cv.put("deleted", i.deleted);
		cv.put("uuid", i.uuid);
		cv.put("description", i.description);
		cv.put("frequency", i.version);
		cv.put("iscommonallergen", i.locked);
		cv.put("isfactory", i.builtIn);
		cv.put("isitem", i.ingredientOnly);
		cv.put("name", i.name);
		cv.put("numberofingestedevents", i.sortIndex);
		cv.put("suspectcount", i.revision);
		cv.put("barcode", i.barcode);
		cv.put("brand", i.brand);
		cv.put("ingredientcount", i.ingredientCount);
		cv.put("usage", i.usage);
		cv.put("baseitem", i.remoteId);
		
		cv.put("ingredientnames", i.ingredientNames);
		cv.put("creationdate", i.creationDate);
		cv.put("isincloud", i.cloudStatus);
		cv.put("accuracyscore", i.syncStatus2);
		cv.put("user", i.ownerId);
		cv.put("dcsub", i.languageCode);
		cv.put("source", i.source);
		cv.put("verified", i.verified);
		cv.put("flattened", i.flattened);
		cv.put("ingestedcategory_id", i.category);
		cv.put("languages_id", i.updatedAt);
		return cv;

	}

	/**
	 * Copies the path so sibling branches never see each other's uuids; only ancestors on the
	 * current path count as a cycle.
	 */
	private void visitNext(String uuid, ArrayList my, int level) {
		ArrayList mine = new ArrayList(my);
		visit(uuid, mine, level + 1);
	}

	// Depth-first walk over base items and ingredients; a uuid already on the path marks a cycle.
	private void visit(String uuid, ArrayList my, int level) {
		FoodItem item = findByUuid(uuid);
		// Example: path [A, B] reaching A again is stored as [A, B, A] and the walk down that
		// branch stops, which keeps a cyclic graph from recursing forever.
		if (my.contains(uuid)) {
			my.add(uuid);
			cycleFound = true;
			cycles.add(my);
			return;
		}
		
		my.add(uuid);
		visitOrder.add(uuid);
		
		if (item != null) {
			// The base item is followed before any ingredient.
			if (item.remoteId != null && item.remoteId.length() > 0) {
				visitNext(item.remoteId, my, level);
			}
		}

		// Children are the child uuids of link rows whose parent is this uuid; null or empty
		// entries are skipped.
		for (Object child: findChildren(uuid)) {
			if (child == null || ((String) child).length() == 0) {
				continue;
			}
			visitNext(((String) child), my, level);

		}
		return;
	}


	@SuppressWarnings("unchecked")
	private void checkCycles(FoodItem item) {
		String uuid = item.uuid;
		ArrayList my;

		my = new ArrayList();
		visit(uuid, my, 1);

	}

	/**
	 * Writes one ingredient link row for each entry of "ingredients" while parsing, before the
	 * item itself is stored, so callers insert the returned item afterwards. Required keys such as
	 * id, name, deleted, category, editable and ingredientCount throw JSONException when absent.
	 */
	public FoodItem parseFromJson(JSONObject obj) throws JSONException {

		if (ingredientLinks == null) {
			EncryptedDbAdapter conn = EncryptedDbAdapter.getInstance();
			ingredientLinks = new IngestedToIngestedDao(conn.getDatabase(), session);
		}

		FoodItem ret = new FoodItem();
		ret.uuid = obj.getString("id");
		ret.name = obj.getString("name");
		ret.lastModified = new Date(obj.getLong("lastModified"));
		ret.deleted = obj.getBoolean("deleted");
		ret.category = obj.getLong("category");
		boolean editable = obj.getBoolean("editable");
		// builtIn is the inverse of the server's editable flag.
		boolean factory = !editable;
		ret.builtIn = factory;
		String barcode = obj.isNull("barcode") ? null : obj.getString("barcode");
		ret.barcode = barcode;

		boolean recipe = obj.getBoolean("recipe");
		// ingredientOnly is set to true for every parsed item.
		ret.ingredientOnly = true;
		String brand = obj.isNull("brand") ? null : obj.getString("brand");
		ret.brand = brand;
		ret.ownerId = session.uuid;
		JSONArray array = null;

		array = obj.isNull("baseItem") ? null : obj.getJSONArray("baseItem");

		// The id of the last listed base item wins, since remoteId is overwritten on each pass,
		// e.g. ids X then Y leave Y.
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject slice = array.getJSONObject(i);
				if (slice != null) {
					String parentId = slice.getString("id");
					ret.remoteId = parentId;

				}
			}

		}

		array = obj.isNull("ingredients") ? null : obj.getJSONArray("ingredients");

		if (array != null) {

			for (int i = 0; i < array.length(); i++) {
				JSONObject slice = array.getJSONObject(i);
				String childId = slice.getString("child");
				float quantity = (float) slice.getDouble("quantity");
				String servingSizeId = slice.getString("servingSizeId");
				if (childId != null) {
					// Id -1 marks a link not yet stored; the quantity is narrowed from double to
					// float.
					ItemEntry flat = new ItemEntry(-1, ret.uuid, childId, quantity, servingSizeId,
							session.uuid);
					ingredientLinks.insert(flat);
				}

			}
		}
		String names = obj.getString("ingredientNames");
		ret.ingredientNames = names;
		int count = obj.getInt("ingredientCount");
		ret.ingredientCount = count;

		// Status 1 marks the item as matching the server, so findUnsynced and collectPending skip
		// it.
		ret.syncStatus = 1;
		ret.source = obj.isNull("source") ? null : obj.getString("source");
		// org.json isNull is true for a missing key as well as an explicit null, so either gives
		// 0.
		ret.verified = obj.isNull("verified") ? 0 : obj.getInt("verified");
		return ret;

	}

	/**
	 * Null until the first startCycleCheck.
	 */
	public ArrayList getCycles() {
		return cycles;
	}


	/**
	 * Uses the visit order of the latest cycle check and gives an empty array if none has run;
	 * items whose toJson returns null are left out.
	 */
	public JSONArray toJsonArray() {
		ArrayList collected = collectPending();

		JSONArray json = new JSONArray();
		for (Object itemyObj: collected) {
			FoodItem item = (FoodItem) itemyObj;
			JSONObject sub = item.toJson(session);
			if (sub != null) {
				json.put(sub);
			}
		}

		return json;
	}

	public Account getSession() {
		return session;
	}

	/**
	 * Base items arrive as full nested objects and are parsed recursively; each one not yet stored
	 * for this account is inserted before the current item links to it. Ingredients are not read
	 * here.
	 */
	public FoodItem parseRecursive(JSONObject obj, int depth) throws JSONException {
		if (depth > 5) {
			return null;
		}

		FoodItem ret = new FoodItem();
		ret.uuid = obj.getString("id");
		ret.name = obj.getString("name");
		ret.category = obj.getLong("category");
		boolean editable = obj.getBoolean("editable");

		boolean factory = !editable;
		ret.builtIn = factory;
		String barcode = obj.isNull("barcode") ? null : obj.getString("barcode");
		ret.barcode = barcode;

		ret.ingredientOnly = true;
		String brand = obj.isNull("brand") ? null : obj.getString("brand");
		ret.brand = brand;
		int count = obj.getInt("ingredientCount");
		ret.ingredientCount = count;
		String names = obj.getString("ingredientNames");
		ret.ingredientNames = names;
		int usage = obj.getInt("usage");
		ret.usage = usage;
		int accuracyscore = obj.getInt("accuracy");
		ret.syncStatus2 = accuracyscore;
		ret.cloudStatus = CloudStatus.INCLOUD.ordinal();
		ret.ownerId = session.uuid;
		ret.creationDate = obj.getLong("createdAt");
		// lastModified is taken from createdAt; saveUnsynced overwrites it with the current time
		// when importFromJson saves.
		ret.lastModified = new Date(obj.getLong("createdAt"));
		JSONArray array = null;
		array = obj.isNull("baseItem") ? null : obj.getJSONArray("baseItem");
		if (array != null) {

			for (int i = 0; i < array.length(); i++) {
				JSONObject slice = array.getJSONObject(i);
				// depth grows once per base item, not once per level: at depth 0 with two base
				// items, the first is parsed at depth 1 and the second at depth 2, and one beyond
				// 5 returns null and is skipped.
				depth++;
				FoodItem parent = parseRecursive(slice, depth);
				boolean exists = false;

				if (parent != null) {
					// findByUuid filters by the session user, so a row with the same uuid owned by
					// another account counts as absent.
					exists = findByUuid(parent.uuid) != null;
				}
				if (!exists && parent != null) {
					insert(parent);

				}
				if (parent != null) {

					String parentId = parent.uuid;
					ret.remoteId = parentId;
				}

			}

		}
		ret.source = obj.isNull("source") ? null : obj.getString("source");
		ret.verified = obj.isNull("verified") ? 0 : obj.getInt("verified");
		return ret;
	}


	/**
	 * Reruns the whole check on each call and resets the previous visit order and cycles.
	 */
	public boolean isAcyclic() {
		startCycleCheck();
		return !cycleFound;
	}


	/**
	 * Stamps the current time and status 0 so findUnsynced picks the item up; it only updates, so
	 * it gives false when no row has this uuid for the account.
	 */
	public boolean saveUnsynced(FoodItem next) {
		next.lastModified = new Date();
		next.syncStatus = 0;
		return update(next);

	}

	/**
	 * update catches its own exceptions, so a row that fails to match still reaches
	 * setTransactionSuccessful and commits with no change; endTransaction in finally always closes
	 * the transaction.
	 */
	public boolean saveInTransaction(FoodItem next) {
		boolean success = false;
		EncryptedDbAdapter.beginTx(database);

		try {

			success = saveUnsynced(next);
			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			database.endTransaction();
		}

		return success;
	}

	/**
	 * Base items are inserted by parseRecursive outside the transaction; the top item is written
	 * through update, so it takes effect only when a row with its uuid already exists for this
	 * account.
	 */
	public FoodItem importFromJson(JSONObject obj) throws JSONException {

		FoodItem next = new FoodItem();

		next = parseRecursive(obj, 0);
		saveInTransaction(next);
		return next;

	}

	/**
	 * Unlike saveInTransaction, this keeps the item's own lastModified and syncStatus.
	 */
	public boolean updateInTransaction(FoodItem item) {

		boolean success = false;
		EncryptedDbAdapter.beginTx(database);
		try {

			success = update(item);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			database.endTransaction();
		}
		return success;

	}

	/**
	 * Matches on _id alone, with no user filter, and marks the row unsynced with the current time.
	 */
	public boolean updateById(FoodItem i, long id) {

		long res = 0;
		i.lastModified = new Date();
		i.syncStatus = 0;
		ContentValues cv = toContentValues(i);
		boolean ret = false;
		try {

			String where = "_id='" + id + "'";
			if ((res = database.update("ingested", cv, where, null)) > 0) {
				ret = true;

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ret;

	}

	@Override
    public ArrayList parseObjects(JSONObject obj) {
		ArrayList list = new ArrayList();
		try {
			JSONArray objects = obj.getJSONArray("objects");
			for (int i = 0; i < objects.length(); i++) {
				JSONObject item = (JSONObject) objects.get(i);
				SyncEntity item2 = parseSummary(item);
				if (item2 != null) {
					item2.json = item;
					list.add(item2);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
    public ArrayList parseSuccess(JSONObject json) {

		ArrayList list = new ArrayList();
		try {
			JSONArray objects = json.getJSONArray("success");

			if (objects.length() > 0) {

				for (int i = 0; i < objects.length(); i++) {
					JSONObject item = (JSONObject) objects.get(i);
					SyncEntity se = parseSummary(item);
					list.add(se);
				}
			}
		} catch (JSONException e) {
		}
		return list;

	}

	@Override
    public boolean update(SyncEntity remote) {
		FoodItem i = (FoodItem) remote;
		ContentValues cv = toContentValues(i);
		long result = 0;
		boolean ret = false;
		try {

			if ((result = database.update("ingested", cv, "uuid=? AND user=?",
					new String[] { String.valueOf(i.uuid), String.valueOf(session.uuid) })) > 0) {
				ret = true;

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return ret;

	}

	@Override
    public Date getLastModified() {
		long millis = 0;
		String query = "SELECT lastmodified FROM ingested " + "WHERE " + "user=" + "'" + session.uuid + "' " + "AND "
				+ "syncstatus = 1 " + "ORDER BY lastmodified DESC LIMIT 1";
		Cursor cursor = null;
		EncryptedDbAdapter conn = EncryptedDbAdapter.getInstance();
		cursor = conn.getDatabase().rawQuery(query, null);

		if (cursor.moveToFirst()) {
			millis = cursor.getLong(0);

		}

		cursor.close();
		return new Date(millis);
	}

	@Override
    public long insertJson(SyncEntity entity) throws JSONException {
		FoodItem parsed = parseFromJson(entity.json);
		long id = insert(parsed);
		parsed.id = id;
		return id;

	}

	@Override
    public boolean replace(SyncEntity oldEntity, SyncEntity newEntity) throws JSONException {

		if (oldEntity == null || newEntity == null) {
			return true;
		}
		if (ingredientLinks == null) {
			EncryptedDbAdapter conn = EncryptedDbAdapter.getInstance();
			ingredientLinks = new IngestedToIngestedDao(conn.getDatabase(), session);
		}

		ingredientLinks.deleteByParent(oldEntity.uuid);
		deleteById(oldEntity.id);
		FoodItem next = parseFromJson(newEntity.json);
		next.syncStatus = 1;
		next.id = insert(next);

		return true;

	}

	/**
	 * Resets the shared state, then walks every unsynced item of this account.
	 */
	public void startCycleCheck() {
		visitOrder = new ArrayList();
		cycles = new ArrayList();
		cycleFound = false;
		if (ingredientLinks == null) {
			EncryptedDbAdapter conn = EncryptedDbAdapter.getInstance();
			ingredientLinks = new IngestedToIngestedDao(conn.getDatabase(), session);
		}

		ArrayList unsynced = findUnsynced();
		
		for (Object item: unsynced) {
			checkCycles((FoodItem) item);
		}
	}

	/**
	 * A missing uuid gets a random one written back onto the entity, so the caller sees it;
	 * returns the row id, or -1 for null input or a failed insert.
	 */
	public long insert(SyncEntity remote) {
		if (remote == null) {
			return -1;
		}
		FoodItem i = (FoodItem) remote;

		if (i.uuid == null) {
			i.uuid = UUID.randomUUID().toString();
		}
		ContentValues cv = toContentValues(i);
		long res = -1;
		try {

			res = database.insert("ingested", null, cv);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * endTransaction runs in finally; the transaction commits whenever insert returns, even with
	 * -1.
	 */
	public long insertInTransaction(FoodItem i) {
		long res = -1;
		EncryptedDbAdapter.beginTx(database);

		try {
			res = insert(i);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

		return res;
	}

	/**
	 * Failure is reported as the string "-1", so callers compare strings, not numbers.
	 */
	public String insertAndGetUuid(FoodItem item) {
		long result = insert(item);
		if (result == -1) {
			return "-1";
		}
		return item.uuid;
	}

	/**
	 * Matches _id alone with no user filter; true only when a row was removed.
	 */
	public boolean deleteById(long id) {
		long res = 0;
		boolean ret = false;
		try {

			if ((res = database.delete("ingested", "_id=" + id, null)) > 0) {
				ret = true;

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Removes only rows of the session account; false when it had none.
	 */
	public boolean deleteAll() {
		long res = 0;
		boolean ret = false;
		try {

			String where = "user=" + "'" + session.uuid + "'";
			if ((res = database.delete("ingested", where, null)) > 0) {
				ret = true;

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Runs raw SQL and returns the first column of every row as strings; an empty list when there
	 * are no rows.
	 */
	public ArrayList queryFirstColumn(String query) {
		ArrayList list = new ArrayList();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}

			}

			cursor.close();

		}
		return list;

	}

	/**
	 * Not filtered by user; returns the first matching row's baseitem, or null when no row
	 * matches.
	 */
	public String findBaseItemUuid(String foodUuid) {
		String ret = null;
		String sql = "SELECT baseitem FROM ingested " + "where uuid =?";

		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(foodUuid) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ret = cursor.getString(0);

			}

			cursor.close();

		}
		return ret;

	}

	/**
	 * Searches all users' rows and returns the first non-deleted match in name order, or null.
	 */
	public FoodItem findByName(String name) {
		String where = "name=" + "'" + String.valueOf(name).replace("'", "''") + "'" + " AND deleted=0";
		ArrayList items = findWhere(where);
		return items.size() > 0 ? (FoodItem) items.get(0) : null;

	}

	@Override
    public FoodItem findByUuid(String uuid) {
		Cursor cursor = database.query(true, "ingested", columns, "uuid=? AND user=?",
				new String[] { String.valueOf(uuid), String.valueOf(session.uuid) }, null, null, "name", null);
		FoodItem item = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				item = cursorToItem(cursor);
			}
			cursor.close();
		}
		return item;
	}


	/**
	 * No selection arguments are passed, so what must be complete SQL; the caller must close the
	 * returned cursor.
	 */
	public Cursor queryCursor(String what, String orderBY) {
		ArrayList list = new ArrayList();
		Cursor cursor = database.query(true, "ingested", columns, what, null, null, null, orderBY, null);

		return cursor;

	}

	public ArrayList findSortedByName(String sql, String where) {
		String orderBY = "a.name";
		return queryAliased(sql, where, orderBY);
	}
	
	
	/**
	 * sql is used as the table expression (for example a join), what as the selection, and rows
	 * are grouped by uuid.
	 */
	public ArrayList queryAliased(String sql, String what, String orderBY) {
		ArrayList items = new ArrayList();
		// The table expression must expose the ingested columns under the alias "a"; rows are grouped by uuid.
		Cursor cursor = database.query(true, sql, new String[] { "a._id",
				"a.lastmodified", "a.syncstatus", "a.deleted", "a.uuid",
				"a.description", "a.frequency", "a.iscommonallergen",
				"a.isfactory", "a.isitem", "a.name", "a.numberofingestedevents",
				"a.suspectcount", "a.barcode", "a.brand",
				"a.ingredientcount", "a.usage", "a.baseitem",
				"a.ingredientnames", "a.creationdate", "a.isincloud", "a.accuracyscore", "a.user",
				"a.dcsub", "a.source", "a.verified", "a.flattened",
				"a.ingestedcategory_id", "a.languages_id" }, what, null,
				"uuid", null, orderBY, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {

					FoodItem item = cursorToItem(cursor);
					items.add(item);
					cursor.moveToNext();
				}

			}

			cursor.close();
		}
		return items;

	}
	
	public ArrayList findWhere(String selection) {
		return findNotDeleted(selection, "name");
	}

    /**
     * An empty where becomes just deleted=0; otherwise the filter is appended, e.g. brand='X'
     * becomes brand='X' AND deleted=0.
     */
    public ArrayList findNotDeleted(String where, String orderBy) {
		String sel = where + " AND deleted=0";

		if (where.length() == 0) {
			sel = "deleted=0" ;
			
		}
		return findItems(sel, orderBy);

	}

	/**
	 * Reads every matching row into memory; an empty list when none match.
	 */
	public ArrayList findItems(String where, String orderBy) {
		ArrayList ret = new ArrayList();
		Cursor cursor = queryCursor(where, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					FoodItem item = cursorToItem(cursor);
					ret.add(item);
					cursor.moveToNext();
				}

			}

			cursor.close();
		}
		return ret;
	}

	/**
	 * Non-deleted, quarantined, non-built-in items created more than 86400000 ms (one day) ago,
	 * oldest change first; creationdate>0 excludes rows with no creation date. With a current time
	 * of 100000000 the cutoff is 13600000.
	 */
	public ArrayList findStaleQuarantined() {

		return findNotDeleted("creationdate>0 " + "AND creationdate<" + (System.currentTimeMillis() - 86400000) + " AND "
				+ "isincloud=" + CloudStatus.QUARANTINE.ordinal() + " AND isFactory = 0", "lastmodified");

	}

}
