/*
 * Holds only a private constructor and a public one that ignores its argument.
 */
package sessions;

final class EmptyMarker {
    private EmptyMarker() {
    }

    public EmptyMarker(ob.i_2 marker) {
        this();
    }
}
