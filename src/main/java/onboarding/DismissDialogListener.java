/*
 * Close-button listener for UsernameErrorRunnable's alert; its onClick does nothing, so the
 * dialog's own button handling simply dismisses it.
 */
package onboarding;

import android.content.DialogInterface;

/**
 * Simply closes the alert dialog
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final UsernameErrorRunnable outer;

    DismissDialogListener(UsernameErrorRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing
    }
}
