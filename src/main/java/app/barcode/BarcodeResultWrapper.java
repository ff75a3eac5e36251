/*
 * Adapts a zzyb barcode object to the BarcodeResult interface by forwarding each accessor to one
 * of its methods. The bounding box is derived from the same point array that cornerPoints returns,
 * so the two always describe the same corners.
 */
package app.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.internal.mlkit_vision_barcode.zzyb;

import barcode.BarcodeResult;

public final class BarcodeResultWrapper implements BarcodeResult {
    private final zzyb barcode;

    public BarcodeResultWrapper(zzyb zzybVar) {
        this.barcode = zzybVar;
    }

    @Override
    public final Rect boundingBox() {
        Point[] zzo = this.barcode.zzo();
        if (zzo != null) {
            // The starting extremes are the opposite integer limits, so the first point sets all
            // four; i and i4 end as max x and y, i2 and i3 as min x and y.
            int i = Integer.MIN_VALUE;
            int i2 = Integer.MAX_VALUE;
            int i3 = Integer.MAX_VALUE;
            int i4 = Integer.MIN_VALUE;
            for (int i5 = 0; i5 < zzo.length; i5++) {
                Point point = zzo[i5];
                int i6 = point.x;
                i2 = Math.min(i2, i6);
                i = Math.max(i, i6);
                int i7 = point.y;
                i3 = Math.min(i3, i7);
                i4 = Math.max(i4, i7);
            }
            // Example: corners (10,5), (30,5), (30,20), (10,20) give Rect(10, 5, 30, 20); an empty
            // array leaves the starting limits in the Rect.
            return new Rect(i2, i3, i, i4);
        }
        // With no point array there is no box, so callers must handle null.
        return null;
    }

    @Override
    public final String rawValue() {
        return this.barcode.zzm();
    }

    @Override
    public final int valueType() {
        return this.barcode.zzb();
    }

    @Override
    public final Point[] cornerPoints() {
        return this.barcode.zzo();
    }

    @Override
    public final int getFormat() {
        return this.barcode.zza();
    }
}
