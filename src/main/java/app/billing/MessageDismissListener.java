package app.billing;

import android.content.DialogInterface;

/**
 * Closes the billing manager's message dialog.
 */
class MessageDismissListener implements DialogInterface.OnClickListener {
    final BillingManager manager;

    MessageDismissListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
