/*
 * Serializable record sorted by sortOrder, lowest first. id, type, name and createdAt do not
 * affect the order.
 */
package app.model;

import java.io.Serializable;

public class SortableRecord implements Serializable, Comparable{
    public long id;
    public int type;
    public String name;
    public int sortOrder;
    public long createdAt;

    public SortableRecord() {
    }

    public SortableRecord(long id, int entryType, String name, int sortOrder, long createdAt){
        this.id = id;
        this.type = entryType;
        this.name = name;
        this.sortOrder = sortOrder;
        this.createdAt = createdAt;
    }

    public int compareSortOrder(SortableRecord meal) {
        // Gives the same result as Integer.compare: a sortOrder of 2 against 5 gives a negative
        // number, and equal orders tie at 0 whatever the names.
        return Integer.valueOf(sortOrder).compareTo(meal.sortOrder);
    }

    @Override
    public int compareTo(Object arg0) {
        SortableRecord m = (SortableRecord) arg0;
        return compareSortOrder(m);
    }

}
