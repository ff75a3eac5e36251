/*
 * Click listener that asks the TermsFragment to show its "privacy" document on every tap.
 */
package onboarding;

import android.view.View;

/**
 * Click listener opens the privacy document
 */
class PrivacyClickListener implements View.OnClickListener {
    final TermsFragment outer;

    PrivacyClickListener(TermsFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.showDocument("privacy");
    }
}
