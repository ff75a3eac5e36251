/*
 * Dialog button handler that runs the owning export fragment's report with the value 0, ignoring
 * which button was pressed.
 */
package app.screens;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final ExportDiaryFragment owner;

    DismissDialogClickListener(ExportDiaryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.runReport(0);
    }
}
