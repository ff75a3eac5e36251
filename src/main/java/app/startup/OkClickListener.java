/*
 * OK-button handler for the decline warning; it does nothing itself, and the AlertDialog dismisses
 * on the tap.
 */
package app.startup;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {

    final TermsUpdateFragment owner;

    OkClickListener(TermsUpdateFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
