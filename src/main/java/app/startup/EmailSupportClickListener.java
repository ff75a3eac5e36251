/*
 * Handles Email Support: cancels the dialog, passes the stored error text to
 * MigrationTask.showMessage for a support email, then exits with status 1.
 */
package app.startup;

import android.content.DialogInterface;

class EmailSupportClickListener implements DialogInterface.OnClickListener {

    final UpdateErrorDialogRunnable owner;

    EmailSupportClickListener(UpdateErrorDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.owner.task.showMessage(this.owner.message);
        System.exit(1);
    }
}
