/*
 * Sends food items to a cloud API and fetches them from it on a background HandlerThread. Once the
 * looper is ready, onLooperPrepared sets the static handler to a CloudServiceHandler. enqueue
 * posts an ItemMessageTask to that handler, which packs the request into a Bundle and sends it
 * back as a message. handleMessage then calls processMessage on this thread with priority 0.
 * processMessage issues the GET, POST or PUT, and sets the item's cloud status from the HTTP code.
 * A 409 goes first to handleDuplicate, which moves the local row and every reference to the cloud
 * uuid in one transaction. It records the swap in pendingReplacements, which applyReplacements
 * applies to later request bodies.
 */
package cloud.dalvetec;

import app.EncryptedDbAdapter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ServingSizeDao;

import app.model.CloudStatus;
import app.model.ItemEntry;
import app.model.FoodItem;
import app.model.ServingSize;
import app.model.SyncEntity;
import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.SessionManager;

import app.cloud.client.CloudHttpClient;
import app.cloud.client.RequestType;
import app.cloud.client.ApiRequest;
import app.cloud.client.HttpMethod;
import app.cloud.client.CloudApiException;

public class FoodCloudService extends HandlerThread {
    private Context context;
    private IngestedItemDao itemDao;
    private ServingSizeDao servingDao;
    private IngestedToIngestedDao ingredientDao;
    /**
     * Maps a local uuid to the cloud uuid that replaced it. It is filled by handleDuplicate and
     * read and cleared by applyReplacements, both of which run inside processMessage on this
     * thread.
     */
    private HashMap pendingReplacements;

    /**
     * This is static, so it is shared by all instances and set by whichever thread prepares its
     * looper last. It stays null until onLooperPrepared runs.
     */
    static Handler handler;

    public FoodCloudService(Context context) {
        super("FoodCloudService", Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        Account userRepo = SessionManager.createUserRepository();
        // All three DAOs use the database from EncryptedDbAdapter's single instance, together with
        // the same user repository.
        itemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), userRepo);
        servingDao = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), userRepo);
        ingredientDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), userRepo);
        pendingReplacements = new HashMap();
    }

    /**
     * Handle a HTTP 409 response to a request
     */
    private void handleDuplicate(Bundle bundle, JSONObject response) {
        // Called only for status 409. The bundle may come back with its uuid switched, or with
        // duplicateFailed set, and processMessage picks the final status from that.
        if (response == null) return;

        try {
            JSONObject responseDetail = response.getJSONObject("server_response");

            // A missing server_response or code makes getString throw, and the outer catch
            // swallows it. duplicateFailed then stays unset and the caller marks the item INCLOUD.
            if (responseDetail != null && responseDetail.getString("code").equalsIgnoreCase("DUPLICATE_OBJECT")) {
                //
                // The local uuid = the uuid we were trying to post
                //
                final String localuuid = bundle.getString("uuid");
                //
                // The existing_item_id = the uuid of the item already in the cloud
                //
                final String existing_item_id = responseDetail.getString("existing_item_id");

                // If no local row has this uuid, nothing is written and the bundle is left
                // unchanged.
                SyncEntity entity = itemDao.findByUuid(localuuid);

                if (entity != null) {
                    // Every insert and UPDATE below commits or rolls back together.
                    EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());

                    try {
                        Date now = new Date();

                        //
                        // Create the entry with the existing uuid, mark for sync
                        //
                        SyncEntity fi2 = itemDao.findByUuid(localuuid);

                        // fi2 is a second load of the same row, so it can be inserted under the
                        // cloud uuid while entity keeps the local uuid. For example, with local
                        // "a" and cloud "b", row "b" is inserted live and row "a" is marked
                        // deleted. Both rows get syncStatus 0.
                        fi2.uuid = existing_item_id;
                        fi2.syncStatus = 0;
                        fi2.lastModified = new Date();
                        fi2.deleted = false;
                        itemDao.insert(fi2);

                        //
                        // Mark the original for deletion
                        //
                        entity.syncStatus = 0;
                        entity.lastModified = new Date();
                        entity.deleted = true;
                        itemDao.update(entity);

                        // The order of replaceArgs matches "SET col=? WHERE col=?": the new cloud
                        // uuid comes first and the local uuid second.
                        Object[] replaceArgs = new Object[] { existing_item_id, localuuid };
                        Object[] existingArgs = new Object[] { existing_item_id };

                        // Each statement repoints one referencing column from the local uuid to
                        // the cloud uuid.
                        String sql1 = "UPDATE favourites SET ingesteduuid=? WHERE ingesteduuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql1, replaceArgs);

                        String sql2 = "UPDATE scores SET ingesteduuid=? WHERE ingesteduuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql2, replaceArgs);

                        String sql2b = "UPDATE chart SET ingested_uuid=? WHERE ingested_uuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql2b, replaceArgs);

                        String sql2c = "UPDATE ingestedchanges SET ingested_uuid=? WHERE ingested_uuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql2c, replaceArgs);

                        String sql3 = "UPDATE ingestedtoingested SET ingestedparentuuid=? WHERE ingestedparentuuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql3, replaceArgs);

                        String sql4 = "UPDATE ingestedtoingested SET ingestedchilduuid=? WHERE ingestedchilduuid=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql4, replaceArgs);

                        String sql5 = "UPDATE flattened SET ingestedparent_uuid=? WHERE ingestedparent_uuid==?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql5, replaceArgs);

                        String sql6 = "UPDATE flattened SET ingestedchild_uuid=? WHERE ingestedchild_uuid==?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql6, replaceArgs);

                        String sql7 = "UPDATE ingestedtoingestedtype SET ingesteduuid=? WHERE ingesteduuid==?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql7, replaceArgs);

                        String sql8 = "UPDATE ingesteddetail SET ingesteduuid=? WHERE ingesteduuid==?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql8, replaceArgs);

                        String sql9 = "UPDATE ingested SET baseitem=? WHERE baseitem=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql9, replaceArgs);

                        // These three marks must run after the rewrites above, because they look
                        // up rows by the cloud uuid. Parents of the item, items based on it, and
                        // events using it are set to syncstatus 0 with a fresh lastmodified.
                        String sql10 = "UPDATE ingested SET lastmodified = " + now.getTime() + ", syncstatus = 0 WHERE uuid IN (SELECT ingestedparentuuid FROM ingestedtoingested WHERE ingestedchilduuid=?)";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql10, existingArgs);

                        String sql11 = "UPDATE ingested SET lastmodified = " + now.getTime() + ", syncstatus = 0 WHERE baseitem=?";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql11, existingArgs);

                        String sql12 = "UPDATE ingestedevent SET lastmodified = " + now.getTime() + ", syncstatus = 0 WHERE uuid IN (SELECT ingestedevent_id FROM ingesteddetail WHERE ingesteduuid=?)";
                        EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql12, existingArgs);

                        // If any step before this throws, endTransaction in the finally block
                        // rolls back all the rewrites.
                        EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();

                        // The mapping is stored only on this success path.
                        pendingReplacements.put(localuuid, existing_item_id);
                        // the row that is kept, under the cloud uuid, takes the cloud status
                        bundle.putString("uuid", existing_item_id);
                    } catch (Exception e) {
                        // On failure the bundle keeps the local uuid and duplicateFailed is set,
                        // so the caller marks the original row LOCAL.
                        e.printStackTrace();
                        bundle.putBoolean("duplicateFailed", true);
                    } finally {
                        EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            // Can be ignored
        }
    }

    /**
     * Returns whether a network connection is available or being established.
     */
    private boolean isNetworkAvailable() {
        // This returns true while a connection is still being set up, as well as when it is
        // connected.
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Stores a fetched item and links its ingredients; ingredient items that are not stored
     * locally are requested from the cloud.
     */
    private void createIngredients(Object arg1) throws JSONException {
        // The argument must be a JSONObject; otherwise the cast throws, and processMessage handles
        // that in its generic Exception branch.
        JSONObject json = (JSONObject) arg1;
        FoodItem item = itemDao.parseRecursive(json, 0);
        // The fetched item is stored as SENT. processMessage gets no uuid for GET_ITEM, so this
        // status is never changed afterwards.
        item.cloudStatus = CloudStatus.SENT.ordinal();
        itemDao.insertInTransaction(item);

        // Child uuids are read only when ingredientCount is positive. Each uuid in the json
        // "ingredients" array gets a link row from this item to that child.
        if (item.ingredientCount > 0) {
            JSONArray ingredients = json.getJSONArray("ingredients");
            for (int i = 0; i < ingredients.length(); i++) {
                String uuid = ingredients.getString(i);
                ItemEntry link = new ItemEntry(-1L, item.uuid, uuid, 1F, null, SessionManager.createUserRepository().uuid);
                ingredientDao.insertWithTransaction(link);
                //
                // If the item is not in the db, PULL it
                //
                FoodItem child = itemDao.findByUuid(uuid);

                // A child that is not stored locally is queued as its own GET_ITEM. That request
                // returns through processMessage into this method, so an ingredient tree is pulled
                // one level per message.
                if (child == null) {
                    ApiRequest request = new ApiRequest(RequestType.GET_ITEM, MySymptomsApplication.baseUrl, "/public/item/ss/" + uuid, HttpMethod.GET, null, false);
                    enqueue(request, null, null);
                }
            }
        }
    }

    /**
     * Replaces local uuids in the json with the cloud uuids recorded for duplicates
     */
    private String applyReplacements(String json) {
        // With no recorded swaps the body is returned as is, which includes a null body.
        if (pendingReplacements.size() == 0) {
            return json;
        }

        Set set = pendingReplacements.entrySet();
        for (Object o : set) {
            Map.Entry entry = (Map.Entry) o;
            // replaceAll reads the key as a regular expression; a uuid made of letters, digits and
            // hyphens matches only itself. Every occurrence in the body is replaced, so a body
            // naming "a" as a parent now names "b".
            json = json.replaceAll((String) entry.getKey(), (String) entry.getValue());
        }
        //
        // Remove pending replacements after queue has been cleared
        //
        if (!handler.hasMessages(0)) {
            // This is reached only when the queue holds no what-0 message, and ItemMessageTask's
            // messages are what-0. While more requests wait, the swaps are kept so that their
            // bodies get rewritten too.
            pendingReplacements.clear();
        }

        return json;
    }

    final void processMessage(Bundle bundle, int priority) {
        // CloudServiceHandler always passes 0, so this return is never taken from there.
        if (priority > 1) {
            return;
        }

        if (bundle != null) {
            boolean isSilent = bundle.getBoolean("isSilent");

            // A new client is built for each message, for whoever is the current user at that
            // time.
            CloudHttpClient apiClient = new CloudHttpClient(new Account(SessionManager.getInstance().getCurrentUser()));

            String url = bundle.getString("url");

            int _messageType = bundle.getInt("messageType");
            // This decodes the ordinal that enqueue stored, so the RequestType order must be the
            // same on both sides.
            RequestType messageType = RequestType.values()[_messageType];

            try {
                JSONObject responseJson = null;
                String json = null;

                if (messageType == RequestType.GET_ITEM) {
                    responseJson = apiClient.getWithRetry(MySymptomsApplication.baseUrl, url, false, null);
                    createIngredients(responseJson);

                } else if (messageType == RequestType.CREATE_ITEM) {
                    json = applyReplacements(bundle.getString("json"));
                    responseJson = apiClient.postWithRetry(MySymptomsApplication.baseUrl, url, json, Boolean.FALSE);
                } else if (messageType == RequestType.UPDATE_ITEM) {
                    json = applyReplacements(bundle.getString("json"));
                    responseJson = apiClient.putWithRetry(MySymptomsApplication.baseUrl, url, json, Boolean.FALSE);
                } else if (messageType == RequestType.REPORT_ITEM) {
                    json = applyReplacements(bundle.getString("json"));
                    // The REPORT_ITEM response is discarded, so statusCode stays -1 and the item
                    // named by uuid, if any, is set to LOCAL.
                    apiClient.postWithRetry(MySymptomsApplication.baseUrl, url, json, Boolean.FALSE);
                }

                int statusCode = -1;
                //
                // Process any response
                //
                if (responseJson != null) {
                    // If http_statusCode is missing, getInt throws, the status is left unchanged,
                    // and a non-silent request shows the generic toast.
                    statusCode = responseJson.getInt("http_statusCode");
                }

                // CREATE_ITEM with 200 becomes INCLOUD, and UPDATE_ITEM with 200 stays unchanged.
                // Any 409 rewrites uuids and then becomes INCLOUD, or LOCAL when the rewrite fails.
                // Everything else, including no response (-1), becomes LOCAL.
                if (messageType == RequestType.CREATE_ITEM && statusCode == 200 && json != null) {
                    updateItemType(bundle, CloudStatus.INCLOUD.ordinal());
                } else if (messageType == RequestType.UPDATE_ITEM && statusCode == 200) {
                    // A successful update leaves the local status unchanged
                } else if (statusCode == 409) {
                    handleDuplicate(bundle, responseJson);
                    // handleDuplicate may have switched the bundle's uuid to the cloud uuid, so
                    // INCLOUD lands on the kept row. On failure the uuid is still the local one,
                    // which gets LOCAL.
                    updateItemType(bundle, bundle.getBoolean("duplicateFailed") ? CloudStatus.LOCAL.ordinal() : CloudStatus.INCLOUD.ordinal());
                } else {
                    updateItemType(bundle, CloudStatus.LOCAL.ordinal());
                }
            } catch (CloudApiException ce) {
                // A CloudApiException shows its own message and any other exception shows fixed
                // text. A silent request shows neither, and the item status is left as it was.
                if (!isSilent) {
                    String text = ce.getMessage();

                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (Exception e) {
                if (!isSilent) {
                    Toast toast = Toast.makeText(context, "Sorry - couldn't connect to the cloud.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sets the cloud status of the local entry named in the bundle
     */
    private void updateItemType(Bundle bundle, int type) {
        // The uuid is the one ItemMessageTask stored, or the cloud uuid written by
        // handleDuplicate.
        String uuid = bundle.getString("uuid");

        // A null uuid is skipped, as for GET_ITEM or servings queued with no uuid, and so is the
        // literal "uuid". This makes those messages leave every status alone.
        if (uuid != null && !uuid.equalsIgnoreCase("uuid")) {
            //
            // Set status of the original entry
            //
            FoodItem item = itemDao.findByUuid(uuid);

            // A uuid with no stored item is ignored.
            if (item != null) {
                item.cloudStatus = type;
                itemDao.updateInTransaction(item);
            }
        }
    }

    public void enqueue(ApiRequest request, String json, String uuid) {
        String url = request.url;
        int messageType = request.requestType.ordinal();
        boolean isSilent = request.silent;

        //
        // Queue the work via the normal handler
        //
        if (handler != null) {
            // Before onLooperPrepared has run, handler is null and the request is dropped without
            // notice. Each request makes two trips through the queue: first the posted task, then
            // the message that task sends.
            handler.post(new ItemMessageTask(this, uuid, isSilent, url, messageType, json));
        }
    }

    /**
     * Queues local items for upload to the cloud, together with their serving sizes
     */
    public void syncPending() {
        // Without a network nothing is marked or queued, so the same items are picked up on a
        // later call.
        if (!isNetworkAvailable()) {
            return;
        }

        ArrayList<FoodItem> items = itemDao.findStaleQuarantined();

        for (FoodItem item : items) {
            //
            // Queue the item for create
            //
            ApiRequest request = new ApiRequest(RequestType.CREATE_ITEM, MySymptomsApplication.baseUrl, "/public/item/ss/", HttpMethod.POST, null, true);
            JSONObject json = item.toJson(SessionManager.createUserRepository());
            // Marked SENT just before it is queued, so no reply can arrive first. processMessage later
            // moves it to INCLOUD or LOCAL.
            item.cloudStatus = CloudStatus.SENT.ordinal();
            itemDao.updateInTransaction(item);
            // The item's uuid rides along so that the reply can set this item's cloud status.
            enqueue(request, json.toString(), item.uuid);

            //
            // Queue servings for sync
            //
            String selection = "ingesteduuid=" + DatabaseUtils.sqlEscapeString(item.uuid);

            ArrayList<ServingSize> servings = servingDao.findWhere(selection);

            for (ServingSize servingslze : servings) {
                ApiRequest request2 = new ApiRequest(RequestType.CREATE_ITEM, MySymptomsApplication.baseUrl, "/public/servingsize/", HttpMethod.POST, null, true);

                JSONObject json2 = servingslze.toJson(false);
                // Servings go through MySymptomsApplication's reminderStore rather than this
                // instance, with a null uuid, so their replies change no item status.
                MySymptomsApplication.getInstance().reminderStore.enqueue(request2, json2.toString(), null);
            }
        }
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();

        // This runs on this thread after its looper exists. The no-argument Handler constructor
        // binds to that looper, so processMessage always runs here.
        handler = new CloudServiceHandler(this);
        Log.i("FoodCloudService", "Handler ready");
    }
}
