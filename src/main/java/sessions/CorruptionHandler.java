/*
 * Handles a corruption exception from the settings DataStore by logging a warning and returning
 * the result of z1.j_2.a().
 */
package sessions;

import android.util.Log;

import z8.g0_2;

final class CorruptionHandler extends ob.o_2 implements nb.l_2 {
    /**
     * Shared single instance.
     */
    public static final CorruptionHandler INSTANCE = new CorruptionHandler();

    CorruptionHandler() {
        super(1);
    }

    /**
     * The log line includes the value of g0_2.a.e().
     */
    public final z1.i_2 handleCorruption(w1.a_2 ex) {
        ob.n_2.e(ex, "ex");
        Log.w("SessionsSettings", "CorruptionException in settings DataStore in " + g0_2.a.e() + ".", ex);
        return z1.j_2.a();
    }

    @Override  // nb.l_2
    public Object invoke(Object value) {
        return this.handleCorruption(((w1.a_2)value));
    }
}
