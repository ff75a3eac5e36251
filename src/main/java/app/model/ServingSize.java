/*
 * Describes a serving size for an item, with its unit type, measuring system, size, names and a
 * link to a base serving size through a multiplier, and turns it into sync JSON. A copy
 * constructor duplicates every field, id and uuid included. toJson adds the country and language
 * of the current configuration locale read from the application's resources, and names the
 * base-size field by the sharing flag.
 */
package app.model;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serving sizes for food items.
 */

public class ServingSize extends SyncEntity {

    public String type;
    public String system;
    public float size;
    public String name;
    public String abbreviation;
    public boolean isFactory;
    public boolean isBase;
    /**
     * Stored and sent as given; no conversion against the base size happens in this class.
     */
    public float baseMultiplier;
    /**
     * Reference to the base serving size, sent by toJson as baseServingSize or baseServingSizeId.
     */
    public String baseServingSize;
    public String item;
    public String group;
    public String description;
    public String source;

    /**
     * Leaves inherited defaults, so lastModified is null; toJson reads its time and needs it set
     * first.
     */
    public ServingSize() {
    }


    /**
     * Each argument goes straight into its field; uuid is stored as given, null included.
     */
    public ServingSize(long id, String uuid, Date lastModified, int syncStatus, boolean deleted, String type, String system, float size, String name, String abbreviation,
                       boolean isFactory, boolean isBase, float baseMultiplier, String baseServingSize,
                       String item, String group, String description, String source) {
        super();
        this.id = id;
        this.uuid = uuid;
        this.lastModified = lastModified;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
        this.type = type;
        this.system = system;
        this.size = size;
        this.name = name;
        this.abbreviation = abbreviation;
        this.isFactory = isFactory;
        this.isBase = isBase;
        this.baseMultiplier = baseMultiplier;
        this.baseServingSize = baseServingSize;
        this.item = item;
        this.group = group;
        this.description = description;
        this.source = source;
    }

    /**
     * Field by field copy; the lastModified Date object is shared, not cloned, so changing it
     * through one instance shows in the other.
     */
    public ServingSize(ServingSize other) {
        this.id = other.id;
        this.uuid = other.uuid;
        this.lastModified = other.lastModified;
        this.syncStatus = other.syncStatus;
        this.deleted = other.deleted;
        this.type = other.type;
        this.system = other.system;
        this.size = other.size;
        this.name = other.name;
        this.abbreviation = other.abbreviation;
        this.isFactory = other.isFactory;
        this.isBase = other.isBase;
        this.baseMultiplier = other.baseMultiplier;
        this.baseServingSize = other.baseServingSize;
        this.item = other.item;
        this.group = other.group;
        this.description = other.description;
        this.source = other.source;
    }

    /**
     * Returns the object even when JSONException is thrown part way, holding only the fields added
     * so far.
     */
    public JSONObject toJson(boolean sharingDisabled) {
        JSONObject item = null;
        try {
            item = new JSONObject();
            item.accumulate("id", uuid);
            item.accumulate("deleted", deleted);
            item.accumulate("lastModified", lastModified.getTime());
            item.accumulate("type", type);
            item.accumulate("system", system);
            item.accumulate("size", size);
            item.accumulate("name", name);
            item.accumulate("abbreviation", abbreviation);
            item.accumulate("isFactory", isFactory);
            item.accumulate("isBase", isBase);
            item.accumulate("baseMultiplier", baseMultiplier);
            // true sends the value under baseServingSize, false under baseServingSizeId; the value
            // itself is the same.
            if (sharingDisabled) {
                item.accumulate("baseServingSize", baseServingSize);
            } else {
                item.accumulate("baseServingSizeId", baseServingSize);
            }
            // this.item is needed because the local JSONObject is also named item.
            item.accumulate("item", this.item);
            // Read at call time, so the same record can serialize differently after a locale
            // change; an en_GB locale gives countryCode GB and languageCode en.
            String region = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            String language = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
            item.accumulate("countryCode", region);
            item.accumulate("languageCode", language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;

    }

}
