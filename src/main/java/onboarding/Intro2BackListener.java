package onboarding;

import android.view.View;

/**
 * Back button on the second intro page; returns to the previous step.
 */
class Intro2BackListener implements View.OnClickListener {
    final OnboardIntro2Fragment outer;

    Intro2BackListener(OnboardIntro2Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.previousPage();
    }
}
