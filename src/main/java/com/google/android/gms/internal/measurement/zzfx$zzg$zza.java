package com.google.android.gms.internal.measurement;

public final class zzfx$zzg$zza extends zzlc$zzb<zzfx$zzg, zzfx$zzg$zza> implements zzmn {
    zzfx$zzg$zza() {
        super(zzfx$zzg.zza());
    }

}
