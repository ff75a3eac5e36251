/*
 * Reads session settings from the application's manifest metadata. The constructor loads the
 * metadata Bundle once, and each getter returns null when its key is absent, so callers can fall
 * back to other sources. collectSettings does no reading of its own and hands off to
 * SessionConfigsDefaults.
 */
package sessions;

import android.content.Context;
import android.os.Bundle;

public final class MetadataSessionConfigs implements SessionConfigSource {
    private static final EmptyMarker NO_ARGS_MARKER = new EmptyMarker(null);
    private final Bundle metaData;

    public MetadataSessionConfigs(Context context) {
        super();
        try {
            ob.n_2.e(context, "context");
            // 0x80 is PackageManager.GET_META_DATA; without it metaData is not filled in.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0x80).metaData;
            if (metaData == null) {
                // Bundle.EMPTY keeps the getters from ever dereferencing null.
                metaData = Bundle.EMPTY;
            }
            this.metaData = metaData;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    @Override  // sessions.SessionConfigSource
    public Boolean getSessionEnabled() {
        // A key present with a non-boolean value reads as false, since Bundle falls back to its
        // default on a type mismatch.
        return this.metaData.containsKey("firebase_sessions_enabled") ? Boolean.valueOf(this.metaData.getBoolean("firebase_sessions_enabled")) : null;
    }

    @Override  // sessions.SessionConfigSource
    public Object collectSettings(fb.e_2 continuation) {
        return SessionConfigsDefaults.collectDefaults(this, continuation);
    }

    @Override  // sessions.SessionConfigSource
    public wb.b_2 getSessionRestartTimeout() {
        // The stored integer counts seconds; for example 1800 becomes a 1800-second duration.
        return this.metaData.containsKey("firebase_sessions_sessions_restart_timeout") ? wb.b_2.d(wb.d_2.h(this.metaData.getInt("firebase_sessions_sessions_restart_timeout"), wb.e_2.SECONDS)) : null;
    }

    @Override  // sessions.SessionConfigSource
    public Double getSessionSamplingRate() {
        // A value of another type reads as 0.0 under Bundle's type-mismatch default.
        return this.metaData.containsKey("firebase_sessions_sampling_rate") ? this.metaData.getDouble("firebase_sessions_sampling_rate") : null;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
