/*
 * Passes the confirm dialog's positive button to the fragment's callback.navigateBack, so callback
 * must be set before the button is pressed.
 */
package app.symptoms;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment outer;

    PositiveClickListener(ConfirmDialogFragment outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.outer.callback.navigateBack();
    }
}
