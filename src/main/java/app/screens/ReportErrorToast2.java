/*
 * Runnable that shows a short toast, using the ReportTask's context, with a generic error message.
 */
package app.screens;

import android.widget.Toast;

class ReportErrorToast2 implements Runnable
{
    final ReportTask task;

    ReportErrorToast2(ReportTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        Toast.makeText(task.context, "Sorry - something went wrong.", Toast.LENGTH_SHORT).show();
    }
}
