package com.google.android.gms.internal.measurement;

public final class zzfx$zzh$zza extends zzlc$zzb<zzfx$zzh, zzfx$zzh$zza> implements zzmn {
    zzfx$zzh$zza() {
        super(zzfx$zzh.zza());
    }

}
