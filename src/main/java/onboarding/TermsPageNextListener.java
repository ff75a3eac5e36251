package onboarding;

import android.view.View;

/**
 * Next button on the terms page; advances to the following step.
 */
class TermsPageNextListener implements View.OnClickListener {
    final TermsPageFragment outer;

    TermsPageNextListener(TermsPageFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.nextPage();
    }
}
