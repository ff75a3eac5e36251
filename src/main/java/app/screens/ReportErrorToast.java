/*
 * Shows the PDF failure message in a long toast, using the context held by the ReportTask that
 * posts this to the UI thread after a PDF error.
 */
package app.screens;

import android.widget.Toast;

class ReportErrorToast implements Runnable {
    ReportErrorToast(ReportTask reportTask) {
        this.reportTask = reportTask;
    }

    final ReportTask reportTask;

    @Override
    public void run() {
        Toast.makeText(reportTask.context,
                "Sorry - there was a problem with your device creating a PDF report.\n\nPlease try the web report instead.",
                Toast.LENGTH_LONG).show();
    }
}
