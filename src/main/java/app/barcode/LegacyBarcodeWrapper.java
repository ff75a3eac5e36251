/*
 * Adapts a zzu barcode to the BarcodeResult interface by reading its fields directly instead of
 * calling methods. The bounding box is the smallest axis-aligned Rect around the zze corner points
 * that cornerPoints also returns.
 */
package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzu;

import barcode.BarcodeResult;

public final class LegacyBarcodeWrapper implements BarcodeResult {
    private final zzu barcode;

    public LegacyBarcodeWrapper(zzu barcode) {
        this.barcode = barcode;
    }

    @Override
    public final Rect boundingBox() {
        if (this.barcode.zze != null) {
            // min and min2 track the smallest x and y and max and max2 the largest; the
            // opposite-limit seeds let the first point win.
            int min = Integer.MAX_VALUE;
            int min2 = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            int max2 = Integer.MIN_VALUE;
            for (int i = 0; i < this.barcode.zze.length; i++) {
                Point point = this.barcode.zze[i];
                min = Math.min(min, point.x);
                max = Math.max(max, point.x);
                min2 = Math.min(min2, point.y);
                max2 = Math.max(max2, point.y);
            }
            // Example: points (4,8), (40,8), (40,30) give Rect(4, 8, 40, 30).
            return new Rect(min, min2, max, max2);
        }
        // A null zze array means no box, so null is returned.
        return null;
    }

    @Override
    public final String rawValue() {
        return this.barcode.zzb;
    }

    @Override
    public final int valueType() {
        return this.barcode.zzd;
    }

    @Override
    public final Point[] cornerPoints() {
        return this.barcode.zze;
    }

    @Override
    public final int getFormat() {
        return this.barcode.zza;
    }
}
