/*
 * Holds only a private constructor and a public one that ignores its argument.
 */
package sessions;

final class DefaultsMarker {
    private DefaultsMarker() {
    }

    public DefaultsMarker(ob.i_2 marker) {
        this();
    }
}
