/*
 * Dialog button handler that starts report generation on the owning export fragment, passing the
 * value 2 to runReport whichever button was pressed.
 */
package app.screens;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final ExportDiaryFragment owner;

    ConfirmDialogClickListener(ExportDiaryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.runReport(2);
    }
}
