/*
 * Dialog button listener that calls hideKeyboardAndClose on the event fragment for every click.
 */
package app.symptoms;

import android.content.DialogInterface;

class PositiveClickListener2 implements DialogInterface.OnClickListener {
    final EventFragment panel;
    PositiveClickListener2(EventFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.hideKeyboardAndClose();
    }
}
