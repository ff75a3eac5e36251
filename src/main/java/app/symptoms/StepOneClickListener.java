/*
 * Tap handler asking the diary page's host for step 1, as a rightward swipe does.
 */
package app.symptoms;

import android.view.View;

class StepOneClickListener implements View.OnClickListener {
    final DiaryPageFragment host;

    StepOneClickListener(DiaryPageFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.diaryHost.onStep(1);
    }
}
