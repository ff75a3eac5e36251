package com.google.android.gms.internal.measurement;

public final class zzfx$zze extends zzlc<zzfx$zze, zzfx$zze$zza> implements zzmn {
    private static volatile zzmu<zzfx$zze> zzd;
    private static final zzfx$zze zzc = new zzfx$zze();

    private zzll<String> zze = zzch();

    static zzfx$zze zza() { return zzc; }

    @Override
    protected final Object zza(int i, Object obj, Object obj2) {
        switch (zzfw.zza[i - 1]) {
            case 1:
                return new zzfx$zze();
            case 2:
                return new zzfx$zze$zza();
            case 3:
                Object[] objects = new Object[]{""};
                return zzlc.zza(zzc, "", objects);
            case 4:
                return zzc;
            case 5:
                // Creates the shared instance once, guarded by the class lock.
                zzmu parser = zzd;
                if (parser == null) {
                    synchronized (zzfx$zze.class) {
                        // Read again under the lock so a thread that waited does not build a
                        // second parser.
                        parser = zzd;
                        if (parser == null) {
                            parser = new zzlc$zza<>(zzc);
                            zzd = parser;
                        }
                    }
                }

                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }


    static
    {
        // Runs after zzc is assigned, so the default instance passed here is not null.
        zzlc.zza(zzfx$zze.class, zzc);
    }
    private zzfx$zze() {}
}
