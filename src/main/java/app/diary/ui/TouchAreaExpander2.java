/*
 * Runnable that enlarges a button's hit area and installs it on the given view as a TouchDelegate,
 * so taps just outside the button still reach it.
 */
package app.diary.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class TouchAreaExpander2 implements Runnable {

    final Button button;
    final View view;
    final RowAdapter panel;
    TouchAreaExpander2(RowAdapter panel, Button button, View view) {
        this.panel = panel;
        this.button = button;
        this.view = view;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        button.getHitRect(rect);
        // The area grows unevenly, by one pixel at the top and left and ten at the bottom and
        // right, so a 40 by 40 hit rect at 0,0 becomes -1,-1 to 50,50.
        rect.top--;
        rect.left--;
        rect.bottom += 10;
        rect.right += 10;
        TouchDelegate touchDelegate = new TouchDelegate(rect, button);
        view.setTouchDelegate(touchDelegate);
    }
}
