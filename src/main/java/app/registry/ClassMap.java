/*
 * Builds a HashMap from Class to Binding out of a set of ClassEntry objects; when two entries
 * share a class, the one iterated later wins.
 */
package app.registry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ClassMap
{
    private final Map map;

    public ClassMap(Set entries)
    {
        map = new HashMap();
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            ClassEntry e = (ClassEntry)i.next();

            map.put(e.getKey(), e.getValue());
        }
    }
}
