package onboarding;

import android.view.View;

/**
 * Back button on the terms page; returns to the previous step.
 */
class TermsPageBackListener implements View.OnClickListener {
    final TermsPageFragment outer;

    TermsPageBackListener(TermsPageFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.host.previousPage();
    }
}
