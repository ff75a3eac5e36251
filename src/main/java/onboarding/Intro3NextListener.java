/*
 * Next-button listener for OnboardIntro3Fragment; each tap asks the fragment's host to move to the
 * next page.
 */
package onboarding;

import android.view.View;

class Intro3NextListener implements View.OnClickListener {
    final OnboardIntro3Fragment outer;

    Intro3NextListener(OnboardIntro3Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.nextPage();
    }
}
