package com.google.android.gms.internal.measurement;

public final class zzfx$zzi$zza extends zzlc$zzb<zzfx$zzi, zzfx$zzi$zza> implements zzmn {
    zzfx$zzi$zza() {
        super(zzfx$zzi.zzb());
    }

}
