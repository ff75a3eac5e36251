/*
 * Back-button listener for OnboardIntro3Fragment; each tap asks the fragment's host for the
 * previous page.
 */
package onboarding;

import android.view.View;

class Intro3BackListener implements View.OnClickListener {
    final OnboardIntro3Fragment outer;

    Intro3BackListener(OnboardIntro3Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.previousPage();
    }
}
