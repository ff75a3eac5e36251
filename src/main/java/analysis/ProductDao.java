package analysis;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.model.Account;
import app.model.SyncEntity;
import app.model.SyncProduct;

/**
 * Performs data access on the product table: the user's purchases, the legacy purchase and the
 * product records synced from the cloud. A missing date is stored as 0.
 */
public class ProductDao implements ServingSizeStore {

    private static final String[] COLUMNS = new String[] {"_id", "uuid", "lastmodified", "syncstatus", "deleted", "id", "planid", "description", "purchasetoken", "period", "store", "purchasedate", "expiresdate", "state", "cancelled", "user_id"};

    private static SQLiteDatabase database;
    private Account session;

    public ProductDao(SQLiteDatabase database, Account session) {
        this.database = database;
        this.session = session;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public Account getSession() {
        return this.session;
    }

    // Dates travel as UTC text to the second, as SyncProduct.toJson writes them.
    private static Date parseDate(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)) {
            return null;
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(json.getString(key));
        } catch (ParseException e) {
            throw new JSONException("Bad date in " + key + ": " + json.getString(key));
        }
    }

    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    private SyncProduct parseBasic(JSONObject json) throws JSONException {
        SyncProduct product = new SyncProduct();
        product.uuid = json.getString("id");
        product.lastModified = new Date(json.getLong("lastModified"));
        product.sequence = this.session.id;
        return product;
    }

    /**
     * Builds a full record from server JSON; it counts as synced and belongs to the session user.
     */
    private SyncProduct parse(JSONObject json) throws JSONException {
        SyncProduct product = parseBasic(json);
        product.deleted = json.getBoolean("deleted");
        product.setProductId(optText(json, "productId"));
        product.setPlanId(optText(json, "planId"));
        product.setDescription(optText(json, "description"));
        product.setPurchaseToken(optText(json, "purchaseToken"));
        product.setPeriod(optText(json, "period"));
        product.setStore(optText(json, "store"));
        product.setPurchasedDate(parseDate(json, "purchasedDate"));
        product.setExpiresDate(parseDate(json, "expiresDate"));
        product.setState(optText(json, "state"));
        product.setCancelled(json.optBoolean("cancelled", false));
        product.syncStatus = 1;
        return product;
    }

    @Override
    public ArrayList parseObjects(JSONObject json) {
        ArrayList results = new ArrayList();
        try {
            JSONArray objs = json.getJSONArray("objects");
            for (int i = 0; i < objs.length(); i++) {
                JSONObject obj = objs.getJSONObject(i);
                SyncProduct product = parseBasic(obj);
                product.json = obj;
                results.add(product);
            }
        } catch (JSONException e) {
            // keep what was read
        }
        return results;
    }

    @Override
    public ArrayList parseSuccess(JSONObject json) {
        ArrayList results = new ArrayList();
        try {
            JSONArray objs = json.getJSONArray("success");
            for (int i = 0; i < objs.length(); i++) {
                results.add(parseBasic(objs.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // keep what was read
        }
        return results;
    }

    private ContentValues toValues(SyncProduct product) {
        ContentValues values = new ContentValues();
        values.put("uuid", product.uuid);
        values.put("lastmodified", product.lastModified == null ? 0 : product.lastModified.getTime());
        values.put("syncstatus", product.syncStatus);
        values.put("deleted", product.deleted);
        values.put("id", product.getProductId());
        values.put("planid", product.getPlanId());
        values.put("description", product.getDescription());
        values.put("purchasetoken", product.getPurchaseToken());
        values.put("period", product.getPeriod());
        values.put("store", product.getStore());
        values.put("purchasedate", product.getPurchasedDate() == null ? 0 : product.getPurchasedDate().getTime());
        values.put("expiresdate", product.getExpiresDate() == null ? 0 : product.getExpiresDate().getTime());
        values.put("state", product.getState());
        values.put("cancelled", product.isCancelled());
        values.put("user_id", this.session.id);
        return values;
    }

    private SyncProduct fromCursor(Cursor cursor) {
        return new SyncProduct(cursor.getLong(cursor.getColumnIndex("_id")),
                cursor.getString(cursor.getColumnIndex("uuid")),
                cursor.getInt(cursor.getColumnIndex("syncstatus")),
                cursor.getInt(cursor.getColumnIndex("deleted")) != 0,
                new Date(cursor.getLong(cursor.getColumnIndex("lastmodified"))),
                cursor.getString(cursor.getColumnIndex("id")),
                cursor.getString(cursor.getColumnIndex("planid")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("purchasetoken")),
                cursor.getString(cursor.getColumnIndex("period")),
                cursor.getString(cursor.getColumnIndex("store")),
                new Date(cursor.getLong(cursor.getColumnIndex("purchasedate"))),
                new Date(cursor.getLong(cursor.getColumnIndex("expiresdate"))),
                cursor.getString(cursor.getColumnIndex("state")),
                cursor.getLong(cursor.getColumnIndex("user_id")),
                cursor.getInt(cursor.getColumnIndex("cancelled")) != 0);
    }

    private ArrayList<SyncProduct> query(String where, String[] args, String orderBy) {
        ArrayList<SyncProduct> results = new ArrayList<SyncProduct>();
        Cursor cursor = database.query("product", COLUMNS, where, args, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                results.add(fromCursor(cursor));
            }
            cursor.close();
        }
        return results;
    }

    /**
     * where is raw SQL; callers quote their values.
     */
    public ArrayList<SyncProduct> findWhere(String where) {
        return query(where, null, null);
    }

    public ArrayList<SyncProduct> queryWhere(String where, String orderBy) {
        return query(where, null, orderBy);
    }

    public ArrayList<SyncProduct> findAll() {
        return query(null, null, null);
    }

    @Override
    public SyncProduct findByUuid(String uuid) {
        ArrayList<SyncProduct> results = query("uuid=?", new String[] {String.valueOf(uuid)}, null);
        return results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    public long insert(SyncProduct product) {
        long id = -1;
        try {
            id = database.insert("product", null, toValues(product));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    public long insertInTransaction(SyncProduct product) {
        EncryptedDbAdapter.beginTx(database);
        long id = -1;
        try {
            id = insert(product);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    @Override
    public long insertJson(SyncEntity syncObject) throws JSONException {
        return insert(parse(syncObject.json));
    }

    @Override
    public boolean update(SyncEntity entity) {
        boolean result = false;
        try {
            result = database.update("product", toValues((SyncProduct) entity), "_id=?", new String[] {String.valueOf(entity.id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With resetSyncStatus the record is stamped now and marked unsynced so it is sent again.
     */
    public boolean saveInTransaction(SyncProduct product, boolean resetSyncStatus) {
        if (resetSyncStatus) {
            product.lastModified = new Date();
            product.syncStatus = 0;
        }
        EncryptedDbAdapter.beginTx(database);
        boolean result = false;
        try {
            result = update(product);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    @Override
    public boolean replace(SyncEntity localObject, SyncEntity remoteObject) throws JSONException {
        SyncProduct product = parse(remoteObject.json);
        deleteById(localObject.id);
        product.id = insert(product);
        return true;
    }

    public boolean deleteById(long id) {
        boolean deleted = false;
        try {
            deleted = database.delete("product", "_id=?", new String[] {String.valueOf(id)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    @Override
    public Date getLastModified() {
        long lastModified = 0;
        Cursor cursor = database.rawQuery("SELECT lastmodified FROM product WHERE user_id=? AND syncstatus = 1 ORDER BY lastmodified DESC LIMIT 1", new String[] {String.valueOf(this.session.id)});
        if (cursor.moveToFirst()) {
            lastModified = cursor.getLong(0);
        }
        cursor.close();
        return new Date(lastModified);
    }

    /**
     * This user's records not yet sent to the cloud.
     */
    public JSONArray getUnsyncedJson() {
        JSONArray results = new JSONArray();
        for (SyncProduct product : query("syncstatus = 0 AND user_id=?", new String[] {String.valueOf(this.session.id)}, null)) {
            results.put(product.toJson());
        }
        return results;
    }
}
