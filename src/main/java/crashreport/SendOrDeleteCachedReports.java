/*
 * Acts on the choice of whether cached crash reports are sent. When they are not, it deletes the
 * cached report files, clears the coordinator's reports and completes unsentReportsHandled at
 * once. When they are, it enables data collection and chains ContinueWithSettings onto the
 * settings task on the background worker's executor, returning that chained task.
 */
package crashreport;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import t7.k_2;

class SendOrDeleteCachedReports implements Callable {
    final PendingPurchase reportsController;
    final Boolean shouldSend;

    SendOrDeleteCachedReports(PendingPurchase pendingPurchase, Boolean shouldSend) {
        this.reportsController = pendingPurchase;
        this.shouldSend = shouldSend;
    }

    @Override
    public Task call() {
        Task result;
        // shouldSend must not be null: unboxing a null Boolean here throws NullPointerException.
        if (!this.shouldSend.booleanValue()) {
            k_2.f().i("Deleting cached crash reports...");
            ReportFiles.deleteFiles(this.reportsController.controller.listCachedReportFiles());
            this.reportsController.controller.reportingCoordinator.removeAllReports();
            this.reportsController.controller.unsentReportsHandled.trySetResult(null);
            result = Tasks.forResult(null);
        } else {
            k_2.f().b("Sending cached crash reports...");
            this.reportsController.controller.dataCollectionArbiter.setDataCollectionEnabled(this.shouldSend.booleanValue());
            Executor executor = this.reportsController.controller.backgroundWorker.getExecutor();
            // The same executor runs the continuation and is handed to it for sending, so both
            // steps stay on the background worker.
            return this.reportsController.settingsTask.onSuccessTask(executor, new ContinueWithSettings(this, executor));
        }
        return result;
    }
}
