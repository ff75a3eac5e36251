/*
 * Returns the fixed value y_2.a, ignoring both source and continuation.
 */
package sessions;

import bb.y_2;

public abstract class SessionConfigsDefaults {
    public static Object collectDefaults(SessionConfigSource source, fb.e_2 continuation) {
        return y_2.a;
    }
}
