/*
 * OK-button handler for the subscription screen's alerts: it closes the screen through
 * removeFragment, then cancels the dialog.
 */
package app.screens;

import android.content.DialogInterface;

class PurchaseDismissListener implements android.content.DialogInterface.OnClickListener {
    PurchaseDismissListener(PurchaseSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    final PurchaseSubscriptionFragment fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.removeFragment();
        dialogInterface.cancel();
    }
}
