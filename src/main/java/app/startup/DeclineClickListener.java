/*
 * Forwards taps on the decline button to TermsUpdateFragment.showDeclineWarning, which only shows
 * a warning.
 */
package app.startup;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {

    final TermsUpdateFragment owner;

    DeclineClickListener(TermsUpdateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.showDeclineWarning();
    }
}
