/*
 * Click listener that asks the TermsFragment to show its "terms" document on every tap.
 */
package onboarding;

import android.view.View;

/**
 * Click listener opens the terms document
 */
class TermsClickListener implements View.OnClickListener {
    final TermsFragment outer;

    TermsClickListener(TermsFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.showDocument("terms");
    }
}
