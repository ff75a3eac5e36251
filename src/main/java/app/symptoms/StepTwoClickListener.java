/*
 * Tap handler asking the diary page's host for step 2, as a leftward swipe does.
 */
package app.symptoms;

import android.view.View;

class StepTwoClickListener implements View.OnClickListener {
    final DiaryPageFragment host;

    StepTwoClickListener(DiaryPageFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        this.host.diaryHost.onStep(2);
    }
}
