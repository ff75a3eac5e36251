/*
 * A queued job that puts one crash report back on its uploader's queue. It then stops the
 * uploader's retry timer, logs the delay in seconds and schedules the next attempt after that
 * delay.
 */
package app.report;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Locale;

import crashreport.Report;

import logging.DebugLogger;

final class ReportDelayTask implements Runnable {
    final ReportUploader owner;
    private final Report report;
    private final TaskCompletionSource completionSource;

    ReportDelayTask(ReportUploader owner, Report report, TaskCompletionSource completionSource) {
        this.owner = owner;
        this.report = report;
        this.completionSource = completionSource;
    }

    @Override
    public void run() {
        // The report is queued before the timer is cancelled and rescheduled, so the next
        // scheduled run finds it waiting.
        owner.enqueue(this.report, this.completionSource);
        this.owner.retryTimer.cancel();
        double delay = owner.getDelay();
        DebugLogger logger = DebugLogger.getInstance();
        StringBuilder message = new StringBuilder();
        message.append("Delay for: ");
        Locale locale = Locale.US;
        Object[] formatArgs = new Object[1];
        // The delay is in milliseconds and is shown in seconds with two decimals. For example,
        // 2500 ms is logged as "2.50". Locale.US keeps the decimal point as a dot.
        formatArgs[0] = delay / 1000.0D;
        message.append(String.format(locale, "%.2f", formatArgs));
        message.append(" s for report: ");
        message.append(this.report.getId());
        logger.log(message.toString());
        ReportUploader.scheduleNext(delay);
    }
}
