/*
 * Turns horizontal flings on a diary page into step requests. A fling that drifts more than 150 px
 * vertically is ignored. A leftward fling of over 100 px at over 100 px/s asks for step 2, and a
 * rightward one asks for step 1.
 */
package app.symptoms;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DiaryPageFragment host;

    SwipeGestureListener(DiaryPageFragment host) {
        this.host = host;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception, such as one from a null first event, is swallowed and the fling is
        // reported as unhandled.
        try {
            if (Math.abs(e1.getY() - e2.getY()) > 150)
                return false;
            // right to left swipe
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
                host.diaryHost.onStep(2);
                return true;
            }  else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
                host.diaryHost.onStep(1);
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
}
