package app.passwordreset;

import android.content.DialogInterface;

/**
 * This class implements the AlertDialog onClick listener's interface. It is intentionally has no implementation
 * as it says on the tin.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final PasswordResetDialogFragment fragment;

    DismissDialogListener (PasswordResetDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Nothing to do here, because an AlertDialog closes itself when one of its buttons is pressed.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // intentionally empty
    }
}
