/*
 * Click listener that sends the ConditionFragment's onboarding host back to the previous page on
 * every tap.
 */
package onboarding;

import android.view.View;

// Handles the "back" button event
class Intro1NextListener implements View.OnClickListener {
    final ConditionFragment outer;

    Intro1NextListener(ConditionFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.previousPage();
    }
}
