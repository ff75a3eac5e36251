/*
 * Forwards taps on the accept button of the updated-terms dialog to
 * TermsUpdateFragment.acceptTerms.
 */
package app.startup;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {

    final TermsUpdateFragment owner;

    AcceptClickListener(TermsUpdateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.acceptTerms();
    }
}
