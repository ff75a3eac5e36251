/*
 * Single-method callback that draws onto a supplied Android Canvas.
 */
package graphics;

import android.graphics.Canvas;

public interface CanvasDrawer {

    void draw(Canvas canvas);
}
