/*
 * Manages ingestedtoingested rows, each linking a parent item uuid to a child item uuid with a
 * quantity and serving size, scoped to the Account given at construction. Several methods add a
 * user condition built from that account's uuid, while delete, getChildNames and listMatching use
 * the caller's id or clause unscoped. Child names are resolved through an IngestedItemDao over the
 * same database and account. The WithTransaction variants wrap their plain counterparts, which
 * swallow their own exceptions.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;

import app.model.Account;
import app.model.FoodItem;
import app.model.ItemEntry;
import net.sqlcipher.database.SQLiteDatabase;
import app.EncryptedDbAdapter;

public class IngestedToIngestedDao {
	/**
	 * Built in the constructor over the same db and user; only getChildNames uses it, to turn
	 * child uuids into names.
	 */
	private IngestedItemDao foodDao = null;
	private SQLiteDatabase db = null;
	private Account user = null;

	public IngestedToIngestedDao(SQLiteDatabase db, Account user) {
		this.db = db;
		this.user = user;
		foodDao = new IngestedItemDao(db, user);
	}

	/**
	 * The entry's uuid fills the parent column, its name the child column and its itemId the
	 * serving size column; the user column always comes from the account, not from the entry.
	 */
	public long insert(ItemEntry obj) {
		ContentValues values = new ContentValues();
		values.put("ingestedparentuuid", obj.uuid);
		values.put("ingestedchilduuid", obj.name);

		values.put("quantity", obj.quantity);
		values.put("servingsizeuuid", obj.itemId);
		values.put("user", user.uuid);

		long rowId = -1;
		try {
			rowId = db.insert("ingestedtoingested", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * insert catches its own exceptions, so the transaction is still marked successful after a
	 * failed insert, and the failure shows only as -1.
	 */
	public long insertWithTransaction(ItemEntry obj) {

		EncryptedDbAdapter.beginTx(db);

		long rowId = -1;
		try {
			rowId = insert(obj);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return rowId;
	}

	/**
	 * Matches on _id alone; no account filter is added.
	 */
	public boolean delete(long rowId) {

		boolean didDelete = false;
		try {
			int rowCount = db
					.delete("ingestedtoingested", "_id=" + rowId, null);
			if (rowCount > 0) {
				didDelete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return didDelete;
	}

	/**
	 * The account uuid is bound as an argument rather than spliced into the clause; false means no
	 * rows were removed or an exception was printed.
	 */
	public boolean deleteAllForUser() {

		boolean didDelete = false;
		try {
			int rowCount = db.delete("ingestedtoingested", "user=?",
					new String[] { user.uuid });
			if (rowCount > 0) {
				didDelete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return didDelete;
	}

	public boolean deleteWithTransaction(long rowId) {

		EncryptedDbAdapter.beginTx(db);

		boolean didDelete = false;
		try {
			didDelete = delete(rowId);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return didDelete;
	}

	public boolean deleteByParent(String parentUuid) {

		boolean didDelete = false;
		try {
			int rowCount = db.delete("ingestedtoingested",
					"ingestedparentuuid=? AND user=?",
					new String[] { parentUuid, user.uuid });
			if (rowCount > 0) {
				didDelete = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return didDelete;
	}

	/**
	 * Joins the names of the children selected by the caller's clause with ", "; the separator is
	 * added before the lookup, so an unresolved uuid leaves a gap: rows resolving to Apple,
	 * nothing, Rice give "Apple, , Rice", and no rows give an empty string.
	 */
	public String getChildNames(String parentId) {

		String childNames = "";

		Cursor cur = db.query(true, "ingestedtoingested",
				new String[] { "ingestedchilduuid" }, parentId, null, null,
				null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {

				for (int x = 0; x < cur.getCount(); x++) {
					String uuid = cur.getString(cur
								.getColumnIndex("ingestedchilduuid"));
					
					FoodItem foodItem = foodDao.findByUuid(uuid);

					if (x > 0) {
						childNames += ", ";
					}
					if(foodItem != null){
						childNames += foodItem.name;
					}

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return childNames;
	}

	public HashSet getChildUuids(String parentId) {

		// The caller's clause must be non-empty because the filter is appended with a leading AND:
		// "ingestedparentuuid='p1'" becomes "ingestedparentuuid='p1' AND user='u1'"; the set then
		// collapses repeated child uuids.
		parentId += " AND user='" + user.uuid + "'";

		HashSet uuids = new HashSet();
		Cursor cur = db.query(true, "ingestedtoingested",
				new String[] { "ingestedchilduuid" }, parentId, null, null,
				null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {

				for (int x = 0; x < cur.getCount(); x++) {
					
					uuids.add(cur.getString(cur
							.getColumnIndex("ingestedchilduuid")));

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return uuids;
	}

	/**
	 * selection must not be null, since its length is read; an empty string selects every row of
	 * the account, otherwise the account filter is ANDed onto it, so "quantity>1" becomes
	 * "quantity>1 AND user='u1'".
	 */
	public ArrayList listForUser(String selection) {

		if (selection.length() == 0) {
			selection = "user='" + user.uuid + "'";
		} else {
			selection += " AND user='" + user.uuid + "'";
		}

		ArrayList records = new ArrayList();
		Cursor cur = db.query(true, "ingestedtoingested", new String[] { "_id",
				"ingestedparentuuid", "ingestedchilduuid", "quantity",
				"servingsizeuuid", "user" }, selection, null, null, null, null,
				null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				ItemEntry obj = null;
				for (int x = 0; x < cur.getCount(); x++) {
					long id = cur.getLong(cur.getColumnIndex("_id"));
					String parentuuid = cur.getString(cur
							.getColumnIndex("ingestedparentuuid"));
					String childuuid = cur.getString(cur
							.getColumnIndex("ingestedchilduuid"));
					float quantity = cur.getFloat(cur
							.getColumnIndex("quantity"));
					String servingsizeuuid = cur.getString(cur
							.getColumnIndex("servingsizeuuid"));
					String user = cur.getString(cur.getColumnIndex("user"));
					obj = new ItemEntry(id, parentuuid, childuuid, quantity,
							servingsizeuuid, user);
					records.add(obj);

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return records;
	}

	/**
	 * Same row mapping as listForUser, but the selection is used unchanged, so rows of any account
	 * can match.
	 */
	public ArrayList listMatching(String selection) {

		ArrayList records = new ArrayList();
		Cursor cur = db.query(true, "ingestedtoingested", new String[] { "_id",
				"ingestedparentuuid", "ingestedchilduuid", "quantity",
				"servingsizeuuid", "user" }, selection, null, null, null, null,
				null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				ItemEntry obj = null;
				for (int x = 0; x < cur.getCount(); x++) {
					long id = cur.getLong(cur.getColumnIndex("_id"));
					String parentuuid = cur.getString(cur
							.getColumnIndex("ingestedparentuuid"));
					String childuuid = cur.getString(cur
							.getColumnIndex("ingestedchilduuid"));
					float quantity = cur.getFloat(cur
							.getColumnIndex("quantity"));
					String servingsizeuuid = cur.getString(cur
							.getColumnIndex("servingsizeuuid"));
					String user = cur.getString(cur.getColumnIndex("user"));
					obj = new ItemEntry(id, parentuuid, childuuid, quantity,
							servingsizeuuid, user);
					records.add(obj);

					cur.moveToNext();
				}
			}
			cur.close();
		}

		return records;
	}

	public boolean removeLink(String parentuuid, String childuuid) {

		// The clause already filters by user and listForUser appends the same filter again, which
		// leaves the matched rows unchanged.
		String selection = "ingestedparentuuid='" + parentuuid + "' AND " + "ingestedchilduuid='"
				+ childuuid + "' AND " + "user='" + user.uuid + "'";

		ArrayList ites = listForUser(selection);
		ItemEntry ite = null;
		if (ites.size() > 0) {
			ite = (ItemEntry) ites.get(0);
		}

		// Only the first matching row is deleted, and true is returned once a match is found,
		// whatever delete reports.
		if (ite != null) {
			delete(ite.id);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * itemuuid becomes the parent and nutuuid the child of the link to remove.
	 */
	public boolean removeLinkWithTransaction(String itemuuid, String nutuuid) {
		EncryptedDbAdapter.beginTx(db);

		boolean didDelete = false;
		try {
			didDelete = removeLink(itemuuid, nutuuid);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

		return didDelete;
	}

}
