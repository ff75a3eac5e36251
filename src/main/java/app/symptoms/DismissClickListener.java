/*
 * Dialog button listener that calls the host's confirmDelete on any press, whichever button was
 * pressed.
 */
package app.symptoms;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final SymptomEventFragment2 host;

    DismissClickListener(SymptomEventFragment2 host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.host.confirmDelete();
    }
}
