/*
 * Negative button of ConfirmDialogFragment; reports the choice through the fragment's
 * callback.onDismissed, so that callback must be non-null.
 */
package app.screens2;

import android.content.DialogInterface;

class ConfirmDialogNoListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment owner;

    ConfirmDialogNoListener(ConfirmDialogFragment f) {
        owner = f;
    }

    public void onClick(DialogInterface dialog, int id) {
        owner.callback.onDismissed();
    }
}
