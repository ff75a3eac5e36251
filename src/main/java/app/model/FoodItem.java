/*
 * Models a food or recipe that can sync, and converts it to and from the server's JSON. fromJson
 * either re-imports a record whose uuid is already stored or parses and inserts a new one. It then
 * imports each child ingredient by calling itself, writes a parent-to-child link row for each, and
 * passes serving sizes to ItemParser. toJson goes the other way: it trims text fields, reads the
 * link rows back into an ingredients array, and adds the device locale. Equality for sorting
 * combines name, kind, brand, remote id, the set of linked children and category.
 */
package app.model;

import android.util.Log;

import analysis.BrandDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;

import app.EncryptedDbAdapter;
import app.account.SessionManager;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import report.ItemParser;

public class FoodItem extends SyncEntity implements Cloneable, Serializable, Comparable {

	public long creationDate;
	public String name;
	public String description;
	public String barcode;
	public String brand;
	public String remoteId;
	public String ownerId;
	public String languageCode;

	public int revision;
	public int ingredientCount;
	public int usage;
	public int cloudStatus;
	public int syncStatus2;
	public int sortIndex;
	public int version;
	public boolean builtIn;
	public boolean locked;
	public boolean ingredientOnly;

	public String source;

	public int verified;
	public boolean flattened;
	public long category;
	public long updatedAt;
	public String ingredientNames;
	
    /**
     * New items start with a lastModified of epoch zero and the LOCAL cloud state, and take their
     * creation time from the clock.
     */
    public FoodItem(){
    	creationDate = System.currentTimeMillis();
		lastModified = new Date(0);
		cloudStatus = CloudStatus.LOCAL.ordinal();
	}
	
	public 	FoodItem(long id, Date lastModified,
			int syncStatus, boolean deleted, String uuid, String description,
			int version, boolean locked, boolean builtIn, boolean ingredientOnly, String name, int sortIndex, int revision, String barcode,
			String brand, int ingredientCount, int usage, String remoteId, String ingredientNames, long creationDate, int cloudStatus, int syncStatus2,
			long category, long updatedAt, String ownerId, String languageCode, String source, int verified, boolean flattened) {
		this.id = id;
		this.uuid = uuid;
		this.description = description;
		this.version = version;
		this.locked = locked;
		this.builtIn = builtIn;
		this.ingredientOnly = ingredientOnly;
		this.name = name;
		this.sortIndex = sortIndex;
		this.revision = revision;
		this.barcode = barcode;
		this.brand = brand;
		this.ingredientCount = ingredientCount;
		this.usage = usage;
		this.cloudStatus = cloudStatus;
		this.syncStatus2 = syncStatus2;
		this.category = category;
		this.updatedAt = updatedAt;
		this.remoteId = remoteId;
		this.ingredientNames = ingredientNames;
		this.creationDate = creationDate;
		this.lastModified = lastModified;
		this.syncStatus = syncStatus;
		this.deleted = deleted;
		this.ownerId = ownerId;
		this.languageCode = languageCode;
		this.source = source;
		this.verified = verified;
		this.flattened = flattened;
	}

	/**
	 * Adds the brand to the brand table only when no row with that name exists, so repeated
	 * imports of the same brand do not create duplicates. A new row takes the device locale's
	 * country and the account's uuid.
	 */
	private static void ensureProductName(Account account, String brandName) {
		BrandDao brandDao = new BrandDao(EncryptedDbAdapter.getInstance().getDatabase());
		Brand existing = brandDao.findByName(brandName);
		if (existing == null) {
			String countryCode = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getCountry();
			brandDao.insertInTransaction(new Brand(brandName, countryCode, false, account.uuid));
		}
	}

	/**
	 * The DAOs are built for the signed-in account before the null check, so a null argument still
	 * creates them and then returns null.
	 */
	public static FoodItem fromJson(JSONObject obj) {
		Account currentAccount = SessionManager.createUserRepository();
		IngestedItemDao itemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), currentAccount);
		IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), currentAccount);

		if(obj == null) return null;
		FoodItem item = null;
		try {
			// Parse the base object and store it in the database
			// Check if it's already in the database
			if (itemDao.findByUuid(obj.getString("id")) != null) {
				item = itemDao.importFromJson(obj);
			} else {
				item = itemDao.parseRecursive(obj, 0);
				itemDao.insertInTransaction(item);
				if (item.brand != null && item.brand.length() > 0) {
					FoodItem.ensureProductName(currentAccount, item.brand);
				}
			}

			// Then parse the children
			JSONArray ingredients = obj.isNull("ingredients") ? null : obj.getJSONArray("ingredients");
			if(ingredients != null)
			for(int i=0; i < ingredients.length(); i++) {
				JSONObject ingredientObject = ingredients.getJSONObject(i);
				// Each child is imported recursively before its link row is written. A child that
				// fails to import is skipped.
				FoodItem child = FoodItem.fromJson(ingredientObject.getJSONObject("child"));
				if (child == null) continue;

				// Link row layout: uuid holds the parent's uuid, name holds the child's uuid, and
				// itemId holds the optional serving size id.
				ItemEntry i2i = new ItemEntry();
				i2i.uuid = item.uuid;
				i2i.name = child.uuid;  // Child uuid
				// Quantity arrives as a double and is narrowed to float, so very precise values
				// lose digits.
				i2i.quantity = (float)ingredientObject.getDouble("quantity");
				i2i.itemId = ingredientObject.isNull("servingSizeId") ? null : ingredientObject.getString("servingSizeId");
				i2iDao.insertWithTransaction(i2i);
			}
			JSONArray servingSizes = obj.isNull("servingSizes") ? null : obj.getJSONArray("servingSizes");
			ItemParser parser = new ItemParser(EncryptedDbAdapter.getInstance().getDatabase());
			if (servingSizes != null) {
				// Extract all servingSize objects
				for (int i = 0; i < servingSizes.length(); i++) {
					// Serving sizes are handed to ItemParser at depth 0 and are not attached to
					// the returned item by this method.
					parser.parseItem((JSONObject) servingSizes.get(i), 0);
				}
			}

			// Make sure to return the new item
			return item;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
    
	@Override
	public int compareTo(Object arg0) {
		FoodItem m = (FoodItem)arg0;
		return compareDetails(m);
	}
	
	/**
	 * Name, brand and remoteId compare without case, and null counts as "". The kind, children and
	 * category checks only return 1 for different and 0 for same, so they give no ordering, only a
	 * difference.
	 */
	public int compareDetails(FoodItem m) {
	
		int result = compareIgnoreCase(name, m.name);
		if(result != 0)
			return result;

		result = (ingredientOnly != m.ingredientOnly) ? 1 : 0;  // Differentiate between ingredients and meals
		if(result != 0)
			return result;
		
		result = compareIgnoreCase(brand, m.brand);
		if(result != 0)
			return result;	
		
		result = compareIgnoreCase(remoteId, m.remoteId);
		if(result != 0)
			return result;	
		
		// A throwaway account carrying only this item's ownerId scopes the link row lookups for
		// both items.
		Account account = new Account();
		account.uuid = ownerId;
		// Two recipes with the same name and brand still differ if their sets of child uuids
		// differ. For example, {a, b} against {a} gives 1.
		result = !ingredientIdSet(account).equals(m.ingredientIdSet(account)) ? 1 : 0;
		if(result != 0)
			return result;
		
		result =  (category != m.category) ? 1 : 0;

		return result;
	}

    /**
     * Wraps the remoteId in a one-element array, [{"id": remoteId}], which toJson sends as
     * "baseItem".
     */
    public JSONArray toIdArray() {
		JSONArray json = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.accumulate("id", this.remoteId);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		json.put(obj);
		return json;
	}
	
	/**
	 * Each link row becomes {"child": child uuid, "quantity", "servingSizeId"}, the same shape
	 * that fromJson reads back, except that "child" holds a uuid here rather than a nested object.
	 */
	public JSONArray ingredientsJson(Account account) {
		JSONArray json = new JSONArray();
		
		IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
		// Single quotes in the uuid are doubled before being put into the SQL text. A null uuid
		// becomes the literal 'null', which matches no parent.
		String whereClause = "ingestedparentuuid='" + (this.uuid == null ? null : this.uuid.replace("'", "''")) + "'";
		ArrayList<ItemEntry> list = i2iDao.listForUser(whereClause);
		for (ItemEntry item : list) {
			JSONObject obj = new JSONObject();
			try {
				obj.accumulate("child", item.name);
				obj.accumulate("quantity", item.quantity);
				obj.accumulate("servingSizeId", item.itemId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			json.put(obj);
		}
		return json;
	}

	/**
	 * Collects only the child uuids of this item's link rows, so duplicate links to the same child
	 * count once.
	 */
	public Set ingredientIdSet(Account account) {
		Set set = new HashSet();
		IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
		String whereClause = "ingestedparentuuid='" + (this.uuid == null ? null : this.uuid.replace("'", "''")) + "'";
		ArrayList<ItemEntry> list = i2iDao.listForUser(whereClause);
		for (ItemEntry item : list) {
			set.add(item.name);
		}
		return set;
	}
	
	public JSONObject toBarcodeJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.accumulate("barcode", this.barcode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The name and brand trims below also change this object's fields, not just the JSON.
	 */
	public JSONObject toJson(Account account) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.accumulate("id", this.uuid);
			json.accumulate("deleted", this.deleted);
			json.accumulate("lastModified", this.lastModified.getTime());
			// Names over 64 characters keep their first 64. An empty name becomes a single space,
			// and the length check means name must not be null here.
			this.name = (this.name != null && this.name.length() > 64)? this.name.substring(0, 64) : this.name;	
			this.name = this.name.length() != 0 ? this.name : " ";
			json.accumulate("name", this.name); 
			json.accumulate("editable", !this.builtIn); 
			json.accumulate("barcode", this.barcode);
			json.accumulate("recipe", !this.ingredientOnly);
			this.brand = (this.brand != null && this.brand.length() > 64)? this.brand.substring(0, 64) : this.brand;	
			json.accumulate("brand", this.brand);  
			json.accumulate("ingredientCount", this.ingredientCount);
			json.accumulate("usage", this.usage);
			json.accumulate("category", this.category);
			// ingredientNames is cut to 255 characters only in the JSON; the field keeps its full
			// text.
			String shortNames = (this.ingredientNames != null && this.ingredientNames.length() > 255)? 
				this.ingredientNames.substring(0, 255) : this.ingredientNames;	
			json.accumulate("ingredientNames", shortNames);
			json.accumulate("ingredients", this.ingredientsJson(account));
			json.accumulate("baseItem", this.toIdArray());
			// Country and language come from the device's current locale, not from this item's
			// languageCode field.
			String countryCode = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getCountry();
			String languageCode = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
			json.accumulate("countryCode", countryCode);
			json.accumulate("languageCode", languageCode);
			json.accumulate("source", this.source);
			json.accumulate("verified", this.verified);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Treats null as the empty string, so null and "" compare equal and null sorts before any
	 * other text.
	 */
	public int compareIgnoreCase (String str1, String str2) {
		str1 = str1 == null ? "" : str1;
		str2 = str2 == null ? "" : str2;
		return str1.compareToIgnoreCase(str2);
	}

	public void logFields () {
		Log.i("ingested", "id = " + this.id);
		Log.i("ingested", "uuid = " + this.uuid);
		Log.i("ingested", "name = " + this.name);
		Log.i("ingested", "creationDate = " + this.creationDate);
		Log.i("ingested", "lastModified = " + this.lastModified);
		Log.i("ingested", "ingredientCount = " + this.ingredientCount);
		Log.i("ingested", "ingredientNames = " + this.ingredientNames);
		Log.i("ingested", "cloudStatus = " + this.cloudStatus);
		Log.i("ingested", "syncStatus = " + this.syncStatus);
		Log.i("ingested", "deleted = " + this.deleted);
		Log.i("ingested", "source = " + this.source);
		Log.i("ingested", "verified = " + this.verified);
		Log.i("ingested", "flattened = " + this.flattened);
	}
	
}
