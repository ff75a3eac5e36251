package onboarding;

import android.view.View;

/**
 * Click handler for the terms page; calls the host's previousPage.
 */
class OnboardNextListener implements View.OnClickListener {
    final TermsFragment outer;

    OnboardNextListener(TermsFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.previousPage();
    }
}
