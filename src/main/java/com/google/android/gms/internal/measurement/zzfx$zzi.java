package com.google.android.gms.internal.measurement;

public final class zzfx$zzi extends zzlc<zzfx$zzi, zzfx$zzi$zza> implements zzmn {
    private static volatile zzmu<zzfx$zzi> zzd;
    private static final zzfx$zzi zzc = new zzfx$zzi();

    /**
     * Read by zze(), while zzd() reads zzg; zzh has no getter here.
     */
    private String zzf = "";

    private String zzg = "";

    private String zzh = "";

    private int zzi;

    private int zze;
    private zzfx$zzi() {}
    /**
     * Returns zzi, which is 0 on a new instance.
     */
    public final int zza() { return zzi; }
    static zzfx$zzi zzb() { return zzc; }
    public static zzfx$zzi zzc() { return zzc; }
    public final String zzd() { return zzg; }
    public final String zze() { return zzf; }

    @Override
    protected final Object zza(int i, Object obj, Object obj2) {
        switch (zzfw.zza[i - 1]) {
            case 1:
                return new zzfx$zzi();
            case 2:
                return new zzfx$zzi$zza();
            case 3:
                Object[] objects = new Object[]{"", "", "", "", ""};
                return zzlc.zza(zzc, "", objects);
            case 4:
                return zzc;
            case 5:
                // Creates the shared instance once, guarded by the class lock.
                zzmu parser = zzd;
                if (parser == null) {
                    synchronized (zzfx$zzi.class) {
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
        zzlc.zza(zzfx$zzi.class, zzc);
    }
}
