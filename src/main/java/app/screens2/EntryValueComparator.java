/*
 * Orders Map.Entry objects by the natural order of their values and ignores keys, so values must
 * be mutually Comparable.
 */
package app.screens2;

import java.util.Comparator;
import java.util.Map;

class EntryValueComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        Map.Entry<Object, Comparable> e1 = (Map.Entry<Object, Comparable>) o1;
        Map.Entry<Object, Comparable> e2 = (Map.Entry<Object, Comparable>) o2;
        return ((Comparable) e1.getValue()).compareTo(e2.getValue());
    }
}
