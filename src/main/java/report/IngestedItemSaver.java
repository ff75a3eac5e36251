/*
 * Saves food items and their recipe ingredients to the encrypted SQLite database for one account.
 * saveIngested is the entry point: inside one transaction it counts ingredients, then chooses a
 * path by whether the item is new and by the change type. The paths insert a new item, update a
 * barcode and queue a cloud update, update a local item in place, or save an edited cloud item as
 * a new user-owned copy. buildIngredientNames both inserts the recipe links and builds the
 * comma-separated ingredient text. copyFactoryItemsToUser separately copies the shared factory
 * items and their links to the account.
 */
package report;

import android.database.DatabaseUtils;

import androidx.fragment.app.Fragment;

import analysis.BrandDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ServingSizeDao;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.model.Account;
import app.model.Brand;
import app.model.CloudStatus;
import app.model.FoodItem;
import app.model.ItemEntry;
import app.model.ServingSize;
import app.screens2.ChangeType;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class IngestedItemSaver {
    /**
     * The transaction in saveIngested runs on this connection; the DAOs are built over the same
     * one.
     */
    private SQLiteDatabase database;
    private IngestedItemDao ingestedDao;
    private IngestedToIngestedDao ingredientDao;
    private BrandDao categoryDao;
    /**
     * Its uuid becomes the owner of saved items and of copied factory rows.
     */
    private Account settings;

    public IngestedItemSaver(SQLiteDatabase database, Account settings) {
        this.database = database;
        this.settings = settings;

        ingestedDao = new IngestedItemDao(database, settings);
        ingredientDao = new IngestedToIngestedDao(database, settings);
        categoryDao = new BrandDao(database);
    }

    /**
     * Turns the item into a user-owned, non-built-in record with no uuid before saveItem inserts
     * it, so the cloud-held original is left as it was.
     */
    private void resetAndSave(Fragment reminderMode, FoodItem data, ArrayList<ItemEntry> recipeItems) {
        String oldUuid = data.uuid;
        data.uuid = null;
        data.builtIn = false;
        data.ownerId = settings.uuid;

        saveItem(reminderMode, data, recipeItems);
    }

    /**
     * Returns a LinkedHashMap so iteration keeps the sorted order; a plain HashMap would lose it.
     */
    private static HashMap sortByValue(HashMap hm) {
        // Create a list from elements of HashMap
        List list = new LinkedList(hm.entrySet());
        // Sort the list
        Collections.sort(list, new ValueComparator());
        // put data from sorted list to hashmap
        HashMap temp = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    private void updateBarcode(Fragment reminderMode, FoodItem data) {
        // update barcode
        ingestedDao.saveUnsynced(data);
    }

    private void sendUpdateRequest(Fragment reminderMode, FoodItem data, boolean inDesigMode) {
        // if synced we need to send the change info to the cloud with an update request
        if (data.cloudStatus == CloudStatus.SENT.ordinal() || data.cloudStatus == CloudStatus.INCLOUD.ordinal()) {
            String path = "/public/item/ss/" + data.uuid;
            ApiRequest updateRequest = new ApiRequest(RequestType.UPDATE_ITEM, MySymptomsApplication.baseUrl, path, HttpMethod.PUT, null, true);
            String body = data.toBarcodeJson().toString();
            MySymptomsApplication.getInstance().reminderStore.enqueue(updateRequest, body, null);
        }

    }

    /**
     * Updates an existing item in place. Old ingredient links are deleted only when a new list is
     * given, and buildIngredientNames then inserts the new ones. With a null list the links stay,
     * but ingredientNames becomes the empty string.
     */
    private void createItem(Fragment reminderMode, FoodItem data, ArrayList<ItemEntry> recipeItems) {
        // update other changes, if any
        data.lastModified = new Date(System.currentTimeMillis());

        // clear existing recipe items, if any
        if (recipeItems != null) {
            ingredientDao.deleteByParent(data.uuid);
        }
        data.ingredientNames = buildIngredientNames(data, recipeItems);
        if (recipeItems != null) {
            int totalIngredients = recipeItems.size();
            for (ItemEntry item : recipeItems) {
                FoodItem child = ingestedDao.findByUuid(item.name);
                if (child == null)
                    continue;
                // Here the count adds each child's stored ingredientCount and replaces the count
                // set in saveIngested. Two items with counts 3 and 0 give 2+3+0 = 5; children not
                // found are skipped.
                int its = child.ingredientCount;
                totalIngredients += its;
            }
            data.ingredientCount = totalIngredients;
        }
        ingestedDao.saveUnsynced(data);
    }

    /**
     * Each INSERT ... SELECT copies rows whose user is NULL and writes the account uuid into the
     * user column through the bound parameter. Uuids are copied as they are, so a factory row and
     * its user copy differ only by the user column.
     */
    public void copyFactoryItemsToUser() {

        // 1. copy all factory items
        String sql = "INSERT INTO ingested (uuid, description, frequency, iscommonallergen, isfactory, isitem, name, numberofingestedevents, suspectcount, barcode, brand, ingredientcount, usage, baseitem, ingredientnames, creationdate, isincloud, accuracyscore, ingestedcategory_id, languages_id, lastmodified, syncstatus, deleted, user, clean, source, verified) SELECT uuid, description, frequency, iscommonallergen, isfactory, isitem, name, numberofingestedevents, suspectcount, barcode, brand, ingredientcount, usage, baseitem, ingredientnames, creationdate, isincloud, accuracyscore, ingestedcategory_id, languages_id, lastmodified, syncstatus, deleted, "
                + "?, clean, source, verified FROM ingested WHERE isfactory = 1 AND user IS NULL";

        SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
        database.execSQL(sql, new Object[]{settings.uuid});

        // 2. copy all factory ingredients (but we need to copy only those of factory items, not user items)
        String ingredientsSql = "INSERT INTO ingestedtoingested (ingestedparentuuid, ingestedchilduuid, quantity, servingsizeuuid, user) SELECT i2i.ingestedparentuuid, i2i.ingestedchilduuid, i2i.quantity, i2i.servingsizeuuid, "
                + "?"
                + " FROM ingestedtoingested i2i, ingested i WHERE i.isfactory = 1 AND i.user IS NULL AND ingestedparentuuid = i.uuid AND i2i.user IS NULL";
        // Only links whose parent is a factory item and whose own user is NULL are copied, so
        // links already owned by a user are left out.
        EncryptedDbAdapter.getInstance().getDatabase().execSQL(ingredientsSql, new Object[]{settings.uuid});

    }

    /**
     * The item is inserted before buildIngredientNames runs, since that method copies data.uuid
     * into each ingredient link. The second save stores the resulting names text.
     */
    public void saveItem(Fragment reminderMode, FoodItem data, ArrayList<ItemEntry> recipeItems) {
        data.source = "mySymptoms";

        ingestedDao.insertInTransaction(data);
        data.ingredientNames = buildIngredientNames(data, recipeItems);
        ingestedDao.saveUnsynced(data);
    }

    public void saveIngested(Fragment reminderMode, FoodItem data, ArrayList<ItemEntry> recipeItems, ChangeType changeType, boolean inDesigMode) {
        // Any exception is printed and rethrown before setTransactionSuccessful runs, so the
        // whole change rolls back and the caller is told.
        EncryptedDbAdapter.beginTx(this.database);
        try {
            data.ownerId = settings.uuid;

            if (recipeItems != null) {
                // total ingredients count includes the ingredients of each recipe item
                int totalIngredients = recipeItems.size();
                for (ItemEntry item : recipeItems) {
                    FoodItem child = ingestedDao.findByUuid(item.name);
                    // Counts the link rows whose parent is this ingredient, with its name escaped
                    // as an SQL literal. Two recipe items with 4 and 0 links give 2+4+0 = 6.
                    ArrayList<ItemEntry> sublist = ingredientDao.listForUser("ingestedparentuuid =" + DatabaseUtils.sqlEscapeString(String.valueOf(item.name)));
                    int its = sublist.size();
                    totalIngredients += its;
                }
                data.ingredientCount = totalIngredients;
            }

            // A null uuid marks an item that has never been stored.
            if (data.uuid == null) {
                // new item
                // Save Category
                Brand category = categoryDao.findByName(data.brand);
                // A brand that is missing is created with the device locale's country code and the
                // session user's uuid.
                if (category == null) {
                    Locale current = MySymptomsApplication.getInstance().getResources().getConfiguration().locale;
                    String country = current.getCountry();
                    category = new Brand(data.brand, country, false, SessionManager.getInstance().getCurrentUser().uuid);
                    categoryDao.insert(category);
                }

                // In design mode, new items are quarantined rather than left local.
                if (inDesigMode) {
                    data.cloudStatus = CloudStatus.QUARANTINE.ordinal();
                }

                saveItem(reminderMode, data, recipeItems);
            } else {
                // A change type other than these two saves nothing, yet the transaction still
                // commits.
                if (changeType == ChangeType.ONLY_BARCODE_ADDED) {
                    updateBarcode(reminderMode, data);

                    // if synced we need to send the change info to the cloud with an update request
                    sendUpdateRequest(reminderMode, data, inDesigMode);
                } else if (changeType == ChangeType.OTHER_CHANGES) {
                    // Items that never left the device are edited in place.
                    if (data.cloudStatus == CloudStatus.LOCAL.ordinal() || data.cloudStatus == CloudStatus.QUARANTINE.ordinal()) {
                        createItem(reminderMode, data, recipeItems);
                    } else {
                        // items already sent to the cloud are saved as a new copy
                        if (inDesigMode) {
                            data.cloudStatus = CloudStatus.QUARANTINE.ordinal();
                        }
                        resetAndSave(reminderMode, data, recipeItems);
                    }
                }
            }

            this.database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped in an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Inserts one link row per recipe item, setting its uuid to the parent's and storing the
     * returned row id in ie.id. Each line reads quantity, unit abbreviation, a space and the name
     * when a serving size is found (2, "g", "Rice" gives "2g Rice"), otherwise just the name.
     * Lines are sorted by item name and joined with ", ", as in "2g Rice, Salt". A null list
     * inserts nothing and returns "".
     */
    public String buildIngredientNames(FoodItem data, ArrayList<ItemEntry> recipeItems) {
        String ingredientNames = "";
        ServingSizeDao servingSizeDao = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), settings);
        HashMap<String, String> ingredientNamesMap = new HashMap<String, String>();
        if (recipeItems != null) {
            for (ItemEntry ie: recipeItems) {
                ie.uuid = data.uuid;
                ie.id = ingredientDao.insert(ie);
                FoodItem ingested = ingestedDao.findByUuid(ie.name);
                ServingSize ss = null;
                if (ie.itemId != null && ie.itemId.length() > 0) {
                    ss = servingSizeDao.findByUuid(ie.itemId);
                }
                String ingredientDisplayName = null;
                if (ss != null) {
                    ingredientDisplayName = ie.quantity + ss.abbreviation + " " + ingested.name;
                } else {
                    ingredientDisplayName = ingested.name;
                }
                // Keyed by display text, so identical lines show once in the text even though each
                // link is inserted.
                ingredientNamesMap.put(ingredientDisplayName, ingested.name);
            }

            // ingredients are listed sorted by item name
            HashMap<String, String> sortedMap = sortByValue(ingredientNamesMap);
            // Skips the separator before the first name so the text has no leading comma.
            Boolean firstTime = Boolean.TRUE;
            for (Map.Entry<String, String> me :
                    sortedMap.entrySet()) {
                if (firstTime) {
                    firstTime = Boolean.FALSE;
                } else {
                    ingredientNames += ", ";
                }
                ingredientNames += me.getKey();
            }
        }
        return ingredientNames;
    }
}
