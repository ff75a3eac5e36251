/*
 * Close-button listener for the dialog built by ShowErrorRunnable; it does nothing itself, because
 * AlertDialog dismisses after the press.
 */
package onboarding;

import android.content.DialogInterface;

// OnClickListener(ShowErrorRunnable) - ErrorDismissListener
class ErrorDismissListener implements DialogInterface.OnClickListener {
    final ShowErrorRunnable owner;
    ErrorDismissListener(ShowErrorRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // NOOP
    }
}
