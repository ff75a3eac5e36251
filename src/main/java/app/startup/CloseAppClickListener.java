/*
 * Handles the error dialog's Close button: it cancels the dialog, then ends the whole process with
 * exit status 1.
 */
package app.startup;

import android.content.DialogInterface;

class CloseAppClickListener implements DialogInterface.OnClickListener {

    final UpdateErrorDialogRunnable owner;

    CloseAppClickListener(UpdateErrorDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        System.exit(1);
    }
}
