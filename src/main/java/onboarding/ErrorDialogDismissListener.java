/*
 * Dialog button listener that keeps its ErrorDialogHolder but does nothing on click; AlertDialog
 * closes itself after a button press.
 */
package onboarding;

// OnClickListener(ErrorDialogHolder) - ErrorDialogDismissListener
class ErrorDialogDismissListener implements android.content.DialogInterface.OnClickListener {
    final ErrorDialogHolder owner;
    ErrorDialogDismissListener(ErrorDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // no-op
    }
}
