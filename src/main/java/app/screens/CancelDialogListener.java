/*
 * A dialog click handler that ignores which button was pressed, calls the static
 * PurchaseSubscriptionFragment2.dismissScreen(true), and then cancels the dialog.
 */
package app.screens;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final PurchaseSubscriptionFragment2 owner;
    
    CancelDialogListener(final PurchaseSubscriptionFragment2 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        PurchaseSubscriptionFragment2.dismissScreen(true);
        dialogInterface.cancel();
    }
}
