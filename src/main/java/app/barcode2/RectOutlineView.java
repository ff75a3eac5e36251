/*
 * Draws a red one-pixel outline rectangle inset from the view's edges, using the size that
 * onSizeChanged records.
 */
package app.barcode2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class RectOutlineView extends View {

  private int              viewWidth     = 0;
  private int              viewHeight    = 0;
  private static final int RECT_WIDTH    = 1;
  private static final Paint.Style RECT_STYLE = Paint.Style.STROKE;
  private static final int DRAW_COLOR    = Color.RED;

  Paint paint = new Paint();

  public RectOutlineView(Context context) {

    super(context);
  }

  @Override
  public void onDraw(Canvas canvas) {

    float width =viewWidth;
    float height=viewHeight;
    // Insets are a tenth of the width and a ninth of the height: a 1000×900 view gives the
    // rectangle (100,100)-(900,800). Before the first size change both sizes are 0, so the
    // rectangle collapses to a point at the origin.
    float left  = width /10;
    float top   = height/9;
    float right = width -left;
    float bottom = height-top;

    // Paint and draw(rectangle)
    paint.setColor(DRAW_COLOR);
    paint.setStrokeWidth(RECT_WIDTH);
    paint.setStyle(RECT_STYLE);
    canvas.drawRect(left, top, right, bottom, paint);
  }

  @Override
  protected void onSizeChanged(int newWidth, int newHeight, int oldW, int oldH) {

    viewWidth = newWidth;
    viewHeight = newHeight;
    super.onSizeChanged(newWidth, newHeight, oldW, oldH);
  }
}
