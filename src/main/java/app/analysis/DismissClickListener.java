/*
 * Dialog button handler that marks its owning AnalysisTask as cancelled, sets the Flattener
 * singleton's dismissed flag, and closes the dialog.
 */
package app.analysis;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

    final AnalysisTask owner;

    DismissClickListener(AnalysisTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.cancelled = true;
        Flattener.getInstance().setDismissed(true);
        dialog.dismiss();
    }
}
