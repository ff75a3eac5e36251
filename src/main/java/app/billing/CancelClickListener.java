/*
 * Dialog button listener that cancels the dialog whose button was pressed.
 */
package app.billing;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
