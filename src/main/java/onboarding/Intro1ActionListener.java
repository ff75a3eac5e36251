/*
 * Click listener that hands every tap straight to the ConditionFragment's submitConditions method.
 */
package onboarding;

import android.view.View;

class Intro1ActionListener implements View.OnClickListener {
    final ConditionFragment outer;

    Intro1ActionListener(ConditionFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.submitConditions();
    }
}
