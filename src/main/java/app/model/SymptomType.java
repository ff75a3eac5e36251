/*
 * Describes a symptom type with visibility and tracking flags, a display position, a weight, and
 * group and category ids. Natural ordering sorts by weight with the heaviest first, and toJson
 * sends only uuid, modified time, deleted flag, name and position.
 */
package app.model;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SymptomType extends SyncEntity implements Serializable, Comparable {

    public boolean isBuiltIn;
    public boolean isVisible;
    public boolean isSymptom;
    public boolean isTracked;
    public String name;
    public int position;
    public int weight;
    public long groupId;
    public long categoryId;
    public String iconName;

    public SymptomType() {
        super();
    }

    public SymptomType(long id, Date lastModified, int syncStatus, boolean deleted, String uuid, boolean isBuiltIn,
                       boolean isVisible, boolean isSymptom, boolean isTracked, String name,
                       int position, int weight, long groupId, long categoryId, String iconName) {
        super();
        this.id = id;
        this.uuid = uuid;
        this.isBuiltIn = isBuiltIn;
        this.isVisible = isVisible;
        this.isSymptom = isSymptom;
        this.isTracked = isTracked;
        this.name = name;
        this.position = position;
        this.weight = weight;
        this.groupId = groupId;
        this.categoryId = categoryId;
        this.lastModified = lastModified;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
        this.iconName = iconName;
    }

    /**
     * Compare two weights so that heavier symptom types sort first.
     */
    public int compareByWeight(SymptomType other) {
        // Arguments are swapped so a larger weight comes first: with this weight 5 and other 2,
        // Double.compare(2, 5) gives -1, placing this ahead.
        return Double.compare(other.weight, this.weight);
    }


    @Override
    public int compareTo(Object o) {
        // Passing anything other than a SymptomType throws ClassCastException.
        return this.compareByWeight((SymptomType) o);
    }

    public JSONObject toJson() {
        JSONObject item = null;
        // Without a uuid null is returned before any other field is read.
        if ((uuid == null) || (uuid.length() == 0)) {
            return null;
        }
        try {
            item = new JSONObject();
            item.accumulate("id", uuid);

            item.accumulate("lastModified", lastModified.getTime());
            item.accumulate("deleted", deleted);
            // An empty name is replaced by one space, and the field itself is changed, not just
            // the output.
            if (name.length() == 0) {
                name = " ";
            }
            // Names are cut to 64 characters, so an 80-character name sends its first 64.
            item.accumulate("name", name.substring(0, Math.min(name.length(), 64)));
            item.accumulate("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

}
