/*
 * Widens a button's touch area inside a parent view by installing a TouchDelegate. It reads the
 * button's current hit rectangle, so it must run after the button has been laid out.
 */
package app.diary.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class TouchAreaExpander implements Runnable {
    final RowAdapter owner;
    final Button button;
    final View view;

    TouchAreaExpander(RowAdapter owner, Button button, View view) {
        this.owner = owner;
        this.button = button;
        this.view = view;
    }

    public void run() {
        Rect hitRect = new Rect();
        this.button.getHitRect(hitRect);
        // The area grows by one pixel up and left and by ten pixels down and right; a hit
        // rectangle of 0,0,100,40 becomes -1,-1,110,50.
        --hitRect.top;
        --hitRect.left;
        hitRect.bottom += 10;
        hitRect.right += 10;
        this.view.setTouchDelegate(new TouchDelegate(hitRect, this.button));
    }
}
