package com.google.android.gms.internal.measurement;

public final class zzfx$zze$zza extends zzlc$zzb<zzfx$zze, zzfx$zze$zza> implements zzmn {
    zzfx$zze$zza() {
        super(zzfx$zze.zza());
    }

}
