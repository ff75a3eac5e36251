/*
 * Passes every touch event to the diary page's gestureDetector and reports it consumed only when
 * the detector handled it.
 */
package app.symptoms;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {
    final DiaryPageFragment owner;

    TouchForwarder(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return owner.gestureDetector.onTouchEvent(e);
    }
}
