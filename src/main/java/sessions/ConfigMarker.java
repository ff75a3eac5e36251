/*
 * Holds only a private constructor and a public one that ignores its argument.
 */
package sessions;

public final class ConfigMarker {
    private ConfigMarker() {
    }

    public ConfigMarker(ob.i_2 marker) {
        this();
    }
}
