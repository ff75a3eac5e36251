/*
 * Abstract base that holds a final name and value; its static registry set is shared across every
 * subclass.
 */
package webkit.compat;

import java.util.HashSet;
import java.util.Set;

public abstract class NamedPair {
    // Every instance registers itself here on construction.
    private static final Set registry = new HashSet();

    private final String name;
    private final String value;

    NamedPair(String name, String value) {
        this.name = name;
        this.value = value;
        registry.add(this);
    }
}
