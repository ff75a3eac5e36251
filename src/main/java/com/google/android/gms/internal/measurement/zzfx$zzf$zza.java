package com.google.android.gms.internal.measurement;

public final class zzfx$zzf$zza extends zzlc$zzb<zzfx$zzf, zzfx$zzf$zza> implements zzmn {
    zzfx$zzf$zza() {
        super(zzfx$zzf.zza());
    }

}
