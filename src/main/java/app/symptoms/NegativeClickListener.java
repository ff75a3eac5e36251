/*
 * Dialog button listener that saves and closes the event fragment, whichever dialog or button
 * triggers it.
 */
package app.symptoms;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final EventFragment panel;
    NegativeClickListener(EventFragment dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        panel.saveAndClose();
    }
}
