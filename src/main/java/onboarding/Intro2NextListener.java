package onboarding;

import android.view.View;

/**
 * Next button on the second intro page; advances to the following step.
 */
class Intro2NextListener implements View.OnClickListener {
    final OnboardIntro2Fragment outer;

    Intro2NextListener(OnboardIntro2Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.nextPage();
    }
}
