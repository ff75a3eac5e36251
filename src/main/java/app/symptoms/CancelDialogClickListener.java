package app.symptoms;

import android.content.DialogInterface;

/**
 * "No" on the delete question: the dialog closes and editing goes on.
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final PeriodFragment owner;

    CancelDialogClickListener(PeriodFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
