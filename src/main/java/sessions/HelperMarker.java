/*
 * Holds only a private constructor and a public one that ignores its argument.
 */
package sessions;

final class HelperMarker {
    private HelperMarker() {
    }

    public HelperMarker(ob.i_2 marker) {
        this();
    }
}
