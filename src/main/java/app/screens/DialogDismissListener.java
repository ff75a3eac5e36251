/*
 * Dialog button listener with an empty body, so a press does nothing beyond the dialog's own
 * handling of it.
 */
package app.screens;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final ClinicianInviteFragment screen;

    DialogDismissListener(ClinicianInviteFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        // just dismiss the dialog.
    }
}
