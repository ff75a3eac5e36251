package com.google.android.gms.internal.measurement;

public final class zzfx$zzf extends zzlc<zzfx$zzf, zzfx$zzf$zza> implements zzmn {
    private static volatile zzmu<zzfx$zzf> zzd;
    private static final zzfx$zzf zzc = new zzfx$zzf();

    /**
     * Every new instance, the default zzc included, starts with 14 here, then 11 and 60 in the
     * next two fields.
     */
    private int zzf = 14;

    private int zzg = 11;

    private int zzh = 60;

    private int zze;

    static zzfx$zzf zza() { return zzc; }

    @Override
    protected final Object zza(int i, Object obj, Object obj2) {
        switch (zzfw.zza[i - 1]) {
            case 1:
                return new zzfx$zzf();
            case 2:
                return new zzfx$zzf$zza();
            case 3:
                // Four entries, one more than the three int fields above zze.
                Object[] objects = new Object[]{"", "", "", ""};
                return zzlc.zza(zzc, "", objects);
            case 4:
                return zzc;
            case 5:
                // Creates the shared instance once, guarded by the class lock.
                zzmu parser = zzd;
                if (parser == null) {
                    synchronized (zzfx$zzf.class) {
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
        zzlc.zza(zzfx$zzf.class, zzc);
    }
    private zzfx$zzf() {}
}
