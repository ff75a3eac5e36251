/*
 * Dialog button handler that cancels the dialog it belongs to, whatever button was pressed.
 */
package app.symptoms;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final SymptomEventFragment2 owner;

    CancelClickListener(SymptomEventFragment2 owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
