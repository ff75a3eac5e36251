/*
 * Keeps the data store property reference and fetches settings. getDataStore reads the data store
 * through the delegate from SessionsSettings, passing this holder's single property reference, and
 * getSettings fetches the SessionsSettings component.
 */
package sessions;

import android.content.Context;

import ob.z_2;

public final class SessionsSettingsHolder {
    /**
     * A single property reference named "dataStore"; readDataStore passes element 0 to the
     * delegate.
     */
    static final tb.i_2[] $$delegatedProperties = {z_2.f(new ob.v_2(SessionsSettingsHolder.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0))};

    private SessionsSettingsHolder() {
    }

    public SessionsSettingsHolder(ob.i_2 marker) {
        this();
    }

    /**
     * Static entry point that forwards to the private reader on the given holder.
     */
    public static final w1.k_2 getDataStore(SessionsSettingsHolder holder, Context context) {
        return holder.readDataStore(context);
    }

    private final w1.k_2 readDataStore(Context context) {
        // The delegate's result is cast to w1.k_2 without a check.
        return (w1.k_2)SessionsSettings.getDataStoreDelegate().a(context, SessionsSettingsHolder.$$delegatedProperties[0]);
    }

    public final SessionsSettings getSettings() {
        Object settings = l7.u_2.a(l7.c_2.a).j(SessionsSettings.class);
        // The string passed with the lookup result names the expression it came from.
        ob.n_2.d(settings, "Firebase.app[SessionsSettings::class.java]");
        return (SessionsSettings)settings;
    }
}
