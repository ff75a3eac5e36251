package com.google.android.gms.internal.measurement;

public final class zzfx$zzh extends zzlc<zzfx$zzh, zzfx$zzh$zza> implements zzmn {
    private static volatile zzmu<zzfx$zzh> zzd;
    private static final zzfx$zzh zzc = new zzfx$zzh();

    private String zzf = "";

    private String zzg = "";

    private int zze;

    /**
     * Package-level access to the default instance, used by the builder's constructor.
     */
    static zzfx$zzh zza() { return zzc; }

    /**
     * Returns zzf, while zzc() returns zzg.
     */
    public final String zzb() { return zzf; }
    public final String zzc() { return zzg; }

    @Override
    protected final Object zza(int i, Object obj, Object obj2) {
        switch (zzfw.zza[i - 1]) {
            case 1:
                return new zzfx$zzh();
            case 2:
                return new zzfx$zzh$zza();
            case 3:
                Object[] objects = new Object[]{"", "", ""};
                return zzlc.zza(zzc, "", objects);
            case 4:
                return zzc;
            case 5:
                // Creates the shared instance once, guarded by the class lock.
                zzmu parser = zzd;
                if (parser == null) {
                    synchronized (zzfx$zzh.class) {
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
        zzlc.zza(zzfx$zzh.class, zzc);
    }
    private zzfx$zzh() {}
}
