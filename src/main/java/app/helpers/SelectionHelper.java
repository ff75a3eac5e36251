package app.helpers;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.model.FoodItem;
import app.model.IngestedDetail;

/**
 * Keeps an event's list of items: one IngestedDetail per item, found by the item's uuid (case is
 * ignored). A list that is not there yet (a new event has no saved items) is left alone.
 */
public class SelectionHelper {

    final Fragment owner;

    public SelectionHelper(Fragment owner) {
        this.owner = owner;
    }

    /**
     * Adds the item with no quantity yet; false if it is null or already in the list.
     */
    public boolean addItem(FoodItem item, ArrayList<IngestedDetail> details) {
        if (item == null || details == null || find(item.uuid, details) != null) {
            return false;
        }
        details.add(new IngestedDetail(-1L, 0, 0, 0f, item.uuid, -1L, null));
        return true;
    }

    /**
     * Removes the item; false if it was not in the list.
     */
    public boolean removeItem(String uuid, ArrayList<IngestedDetail> details) {
        if (details == null) {
            return false;
        }
        return details.remove(find(uuid, details));
    }

    /**
     * Points the entries of one item at another, as when an item is replaced by its edited copy.
     */
    public void updateItem(String uuid, String newUuid, ArrayList<IngestedDetail> details) {
        if (details == null) {
            return;
        }
        for (IngestedDetail detail : details) {
            if (detail.itemId != null && detail.itemId.equalsIgnoreCase(uuid)) {
                detail.itemId = newUuid;
            }
        }
    }

    private static IngestedDetail find(String uuid, ArrayList<IngestedDetail> details) {
        for (IngestedDetail detail : details) {
            if (detail.itemId != null && detail.itemId.equalsIgnoreCase(uuid)) {
                return detail;
            }
        }
        return null;
    }

    /**
     * Whether the item is in the list (the item search marks these rows as chosen).
     */
    public boolean matchesName(String uuid, ArrayList<IngestedDetail> details) {
        return details != null && find(uuid, details) != null;
    }
}
