/*
 * Builds the migration error dialog on the UI thread after MigrationTask.abortMigration posts it.
 * The dialog cannot be cancelled, so the user must pick Close, which exits the app, or Email
 * Support, which sends the stored message and then exits.
 */
package app.startup;

import android.app.AlertDialog;

class UpdateErrorDialogRunnable implements Runnable {

    final MigrationTask task;
    final String message;

    UpdateErrorDialogRunnable(MigrationTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.task.activity);
        builder.setTitle("APP UPDATE ERROR");
        builder.setMessage("We're very sorry but an error has occurred during the app updating.\n\nPlease try closing the app and re-opening it.\n\nIf you continue to experience problems, please tap the 'support' button below.")
                .setCancelable(false)
                .setPositiveButton("Close", new CloseAppClickListener(this))
                .setNegativeButton("Email Support", new EmailSupportClickListener(this));

        final AlertDialog messageBox = builder.show();
        messageBox.show();
    }
}
