/*
 * Dialog button handler that runs the owning export fragment's report with the value 1, ignoring
 * which button was pressed.
 */
package app.screens;

import android.content.DialogInterface;

class ReportDialogClickListener implements DialogInterface.OnClickListener {
    final ExportDiaryFragment owner;

    ReportDialogClickListener(ExportDiaryFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.runReport(1);
    }
}
