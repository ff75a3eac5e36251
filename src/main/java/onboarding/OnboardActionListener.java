/*
 * Click listener that passes every tap to TermsFragment.onNextClicked for the terms page to
 * handle.
 */
package onboarding;

import android.view.View;

class OnboardActionListener implements View.OnClickListener {
    final TermsFragment outer;

    OnboardActionListener(TermsFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.onNextClicked();
    }
}
