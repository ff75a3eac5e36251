package onboarding;

import android.content.DialogInterface;

/**
 * Listener simply allows alert to be clicked and backs up the stack if required
 */
class AlertCloseListener implements DialogInterface.OnClickListener {
    final AllSetErrorRunnable outer;

    AlertCloseListener(AllSetErrorRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive Close button goes back a step; any other button just lets the dialog
        // close.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Go back to the previous step
            outer.fragment.host.previousPage();
        }
    }
}
