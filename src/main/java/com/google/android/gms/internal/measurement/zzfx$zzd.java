/*
 * Holds the data of one zzlc subclass: a long, an int, a boolean, strings that start empty, five
 * zzll lists started from zzch(), and nested objects left null until set. A default instance zzc
 * is built at class load and backs both the builder from zze() and the parser made in case 5. Four
 * boolean getters each test one bit of zze, and two static access methods change the zzk and zzj
 * lists from outside the class.
 */
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class zzfx$zzd extends zzlc<zzfx$zzd, zzfx$zzd$zza> implements zzmn {
    /**
     * Volatile, so the unlocked first read in case 5 sees a fully built parser.
     */
    private static volatile zzmu<zzfx$zzd> zzd;
    /**
     * Assigned before the static block runs, because static initializers run in source order.
     */
    private static final zzfx$zzd zzc = new zzfx$zzd();

    private zzfx$zza zzr;

    private long zzf;

    private String zzg = "";

    private zzll<zzfx$zzh> zzi_2 = zzch();

    zzll<zzfx$zzc> zzj = zzch();

    zzll<zzfn$zza> zzk = zzch();

    private zzfx$zzi zzt;

    private String zzl = "";

    private zzll<zzhg$zzc> zzn = zzch();

    private zzfx$zzf zzs;

    private boolean zzm;

    private int zzh;

    private String zzp = "";

    private String zzq = "";

    private zzll<zzfx$zzb> zzo = zzch();

    private zzfx$zzg zzu;

    private zzfx$zze zzv;

    /**
     * Bits read by zzs, zzq, zzp and zzr; for example zze = 0x83 makes zzs, zzq and zzp true and
     * zzr false.
     */
    private int zze;
    private zzfx$zzd() {}
    public static zzfx$zzd zzg() { return zzc; }
    /**
     * Counts zzn, not zzj; the size of zzj comes from zzb().
     */
    public final int zza() { return this.zzn.size(); }
    /**
     * Reads from zzj, so i must run from 0 to zzb() - 1.
     */
    public final zzfx$zzc zza(int i) { return this.zzj.get(i); }
    public final int zzb() { return this.zzj.size(); }
    public final long zzc() { return zzf; }
    /**
     * Starts a builder from the shared default instance through zzcc().
     */
    public static zzfx$zzd$zza zze() { return (zzfx$zzd$zza) zzc.zzcc(); }
    static zzfx$zzd zzf() { return zzc; }
    /**
     * Gives zzfx$zza.zzb() in place of null when zzr is unset; zzh() does the same for zzt with
     * zzfx$zzi.zzc().
     */
    public final zzfx$zza zzd() { return zzr == null ? zzfx$zza.zzb() : zzr; }
    public final zzfx$zzi zzh() { return zzt == null ? zzfx$zzi.zzc() : zzt; }
    public final String zzi() { return zzg; }
    public final String zzj() { return zzp; }
    /**
     * Hands back the field's own list object, as zzl, zzm and zzn do, so a list fetched before
     * access$3700 runs does not see the swap.
     */
    public final List<zzfn$zza> zzk() { return zzk; }
    public final List<zzfx$zzb> zzl() { return zzo; }
    public final List<zzhg$zzc> zzm() { return zzn; }
    public final List<zzfx$zzh> zzn() { return zzi_2; }
    public final boolean zzo() { return zzm; }
    public final boolean zzp() { return (zze & 0x80) != 0; }
    public final boolean zzq() { return (zze & 0x2) != 0; }
    public final boolean zzr() { return (zze & 0x200) != 0; }
    public final boolean zzs() { return (zze & 0x1) != 0; }

    /**
     * Swaps in a new list from zzch() instead of clearing the old one.
     */
    static void access$3700(zzfx$zzd message) {
        message.zzk = zzch();
    }

    static void access$3800(zzfx$zzd message, int i, zzfx$zzc value) {
        // Throws NullPointerException on a null value before the list is touched.
        value.getClass();
        zzll<zzfx$zzc> list = message.zzj;
        // Copy the list first if it is not mutable.
        if (!list.zzc()) {
            message.zzj = zzlc.zza(list);
        }
        // set keeps the length, so i must already be a valid index.
        message.zzj.set(i, value);
    }

    @Override
    protected final Object zza(int i, Object obj, Object obj2) {
        // i must be at least 1 because of the i - 1 index; a mapped value outside 1 to 7 throws
        // UnsupportedOperationException.
        switch (zzfw.zza[i - 1]) {
            case 1:
                return new zzfx$zzd();
            case 2:
                return new zzfx$zzd$zza();
            case 3:
                Object[] objects = new Object[]{
                    "",
                    "",
                    "",
                    "",
                    "",
                    zzfx$zzh.class,
                    "",
                    zzfx$zzc.class,
                    "",
                    zzfn$zza.class,
                    "",
                    "",
                    "",
                    zzhg$zzc.class,
                    "",
                    zzfx$zzb.class,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""};
                // The class references match the element types of zzi_2, zzj, zzk, zzn and zzo.
                return zzlc.zza(zzc, "", objects);
            case 4:
                return zzc;
            case 5:
                // Creates the shared instance once, guarded by the class lock.
                zzmu parser = zzd;
                if (parser == null) {
                    synchronized (zzfx$zzd.class) {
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
        zzlc.zza(zzfx$zzd.class, zzc);
    }
}
