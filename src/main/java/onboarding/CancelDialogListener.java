/*
 * Dialog click listener that cancels the dialog on any button, without touching the TermsFragment
 * it holds.
 */
package onboarding;

import android.content.DialogInterface;

/**
 * Cancels the dialog
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final TermsFragment outer;

    CancelDialogListener(TermsFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
