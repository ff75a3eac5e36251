/*
 * Dialog button handler for the password change screen that does nothing, so pressing the button
 * only dismisses the AlertDialog as usual.
 */
package app.screens;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final PasswordChangeFragment fragment;

    NoOpDialogListener(PasswordChangeFragment passwordChangeFragment) {
        this.fragment = passwordChangeFragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }
}
