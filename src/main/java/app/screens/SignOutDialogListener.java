/*
 * Dialog button handler for the password change screen that goes back through the activity's
 * handleBack only for the positive button, whose DialogInterface constant is -1.
 */
package app.screens;

import android.content.DialogInterface;

import com.teldanex.mysymptoms.MySymptomsActivity;

class SignOutDialogListener implements DialogInterface.OnClickListener {
    final PasswordChangeFragment fragment;

    SignOutDialogListener(PasswordChangeFragment passwordChangeFragment) {
        this.fragment = passwordChangeFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (button == -1) {
            ((MySymptomsActivity) this.fragment.getActivity()).handleBack();
        }
    }
}
