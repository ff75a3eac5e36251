/*
 * Turns a JSON serving-size object into a stored ServingSize and reuses the stored row when its id
 * is already known. A new record is filled from the JSON fields. It is stamped with the current
 * user as source, the current time, not deleted and sync status 0, then inserted through the
 * repository. A nested base serving size is parsed first by recursion, and only its uuid is
 * linked.
 */
package report;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.ServingSizeDao;
import app.account.SessionManager;
import app.model.ServingSize;

public class ItemParser {

    private SQLiteDatabase database;
    private ServingSizeDao repository;

    public ItemParser(SQLiteDatabase database) {
        this.database = database;
        this.repository = new ServingSizeDao(database, SessionManager.createUserRepository());
    }

    public ServingSize parseItem(JSONObject readingObject, int level) {

        // Bounds recursion through nested baseServingSize objects. A chain that starts at level 0
        // is followed for at most six objects (levels 0 to 5). Anything deeper returns null, which
        // leaves the parent's base link unset.
        if(level > 5) {
            return null;
        }

        ServingSize result = null;

        // Any failure, such as a missing key making getString throw, is logged. Null is then
        // returned instead of the partly filled object.
        try {

            String id = readingObject.getString("id");

            if(id == null) return null;

            // A record already stored under this uuid is returned unchanged, and the JSON values
            // are not applied to it.
            result = repository.findByUuid(id);

            if(result != null) {
                return result;
            } else {
                result = new ServingSize();
            }

            result.uuid = id;
            result.type = readingObject.getString("type");
            result.system = readingObject.getString("system");
            result.size = (float)readingObject.getDouble("size");
            result.name = readingObject.getString("name");
            result.abbreviation = readingObject.getString("abbreviation");
            result.isFactory = readingObject.getBoolean("isFactory");
            result.isBase = readingObject.getBoolean("isBase");
            result.baseMultiplier = (float)readingObject.getDouble("baseMultiplier");


            // Field mapping is fixed: countryCode goes into group and languageCode into
            // description.
            result.item = readingObject.getString("item");
            result.group = readingObject.getString("countryCode");
            result.description = readingObject.getString("languageCode");

            JSONObject baseServingSizeObject = null;
            // isNull is true for both a missing key and a JSON null, so either one leaves the base
            // link unset.
            if(!readingObject.isNull("baseServingSize")) {
                baseServingSizeObject = readingObject.getJSONObject("baseServingSize");
            }

            if(baseServingSizeObject != null) {
                // If the nested parse returns null, the parent is still saved, only without a base
                // link.
                ServingSize baseServingSize = parseItem(baseServingSizeObject, level + 1);
                if(baseServingSize != null) {
                    result.baseServingSize = baseServingSize.uuid;

                }
            }

            // Requires a current session user. Otherwise the exception is caught and null is
            // returned.
            result.source = SessionManager.getInstance().getCurrentUser().uuid;
            result.lastModified = new Date();
            result.deleted = false;
            result.syncStatus = 0;

            // The record's id is set from what the repository returns after inserting.
            result.id = repository.insertOrGetId(result);


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

}
