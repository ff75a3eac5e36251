/*
 * Holds one item line with quantity, serving size id and item id, and offers copying and
 * comparison. copy and copyList produce new entries that keep uuid and every other field but reset
 * id to -1.
 */
package app.model;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemEntry {

    public long id;
    public String uuid;
    public String servingSizeId;
    public float quantity;
    public String name;
    public String itemId;

    public ItemEntry() {
    }

    public ItemEntry(long id, String uuid, String name, float quantity, String itemId, String servingSizeId) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.quantity = quantity;
        this.itemId = itemId;
        this.servingSizeId = servingSizeId;
    }

    /**
     * Each element must be an ItemEntry or the cast throws ClassCastException; the result keeps
     * the input's order and size, with each element copied.
     */
    public static ArrayList copyList(ArrayList items) {
        ArrayList list = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ItemEntry item = (ItemEntry) iterator.next();
            ItemEntry copy = item.copy();
            list.add(copy);
        }
        return list;
    }

    public ItemEntry copy() {
        ItemEntry item = new ItemEntry();
        // Resetting id while keeping uuid means the copy shares identity by uuid but not by row
        // id.
        item.id = -1;
        item.uuid = uuid;
        item.name = name;
        item.quantity = quantity;
        item.itemId = itemId;
        item.servingSizeId = servingSizeId;
        return item;
    }

    /**
     * Compares quantity exactly, then itemId, name and uuid ignoring case, with two nulls counting
     * as equal; id and servingSizeId are ignored. For example, quantity 1.5 with itemIds "a1" and
     * "A1" matches.
     */
    public boolean isSameAs(ItemEntry other) {
        if (this.quantity != other.quantity) {
            return false;
        }
        if (this.itemId == null) {
            if (other.itemId != null) return false;
        } else if (!itemId.equalsIgnoreCase(other.itemId)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) return false;
        } else if (!name.equalsIgnoreCase(other.name)) {
            return false;
        }
        if (this.uuid == null) {
            if (other.uuid != null) return false;
        } else if (!uuid.equalsIgnoreCase(other.uuid)) {
            return false;
        }

        return true;
    }

}
