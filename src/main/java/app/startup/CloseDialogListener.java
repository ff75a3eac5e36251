/*
 * Serves as the Close button handler for dialogs built by ShowMessageRunnable; its body does
 * nothing, and AlertDialog dismisses itself after the button is clicked.
 */
package app.startup;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final ShowMessageRunnable owner;

    CloseDialogListener(ShowMessageRunnable showMessageRunnable) {
        this.owner = showMessageRunnable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
