/*
 * Static helper that forwards to Canvas.saveLayerAlpha for the given bounds and alpha, returning
 * the save count to pass to restoreToCount later.
 */
package graphics;

import android.graphics.Canvas;

public abstract class CanvasLayers {

    public static int saveLayerAlpha(Canvas canvas,
                                     float left,
                                     float top,
                                     float right,
                                     float bottom,
                                     int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

}
