/*
 * Orders map entries by the natural order of their values, as sortByValue needs.
 */
package report;

import java.util.Comparator;
import java.util.Map;

class ValueComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return ((Comparable) ((Map.Entry) (o1)).getValue())
                .compareTo(((Map.Entry) (o2)).getValue());
    }

}
