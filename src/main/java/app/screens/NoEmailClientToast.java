/*
 * Runnable that shows a short toast, using the ReportTask's context, saying no email client is
 * installed.
 */
package app.screens;

import android.widget.Toast;

class NoEmailClientToast implements Runnable
{
    final ReportTask task;

    NoEmailClientToast(ReportTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        Toast.makeText(task.context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
}
