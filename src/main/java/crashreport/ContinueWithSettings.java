/*
 * Continues the settings task when cached crash reports are to be sent, on the executor that
 * SendOrDeleteCachedReports passes in. With settings present, it processes cached events, sends
 * the reports on that executor and completes unsentReportsHandled. With null settings, it sends
 * nothing and leaves unsentReportsHandled untouched; either way the returned task completes with
 * null.
 */
package crashreport;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

import t7.k_2;

class ContinueWithSettings implements SuccessContinuation {
    final SendOrDeleteCachedReports parent;
    final Executor executor;

    ContinueWithSettings(SendOrDeleteCachedReports sendOrDeleteCachedReports, Executor executor) {
        this.parent = sendOrDeleteCachedReports;
        this.executor = executor;
    }

    public Task continueWithSettings(d8.f_2 settings) {
        if (settings == null) {
            k_2.f().k("Received null app settings at app startup. Cannot send cached reports");
            return Tasks.forResult(null);
        }
        this.parent.reportsController.controller.processCachedEvents();
        this.parent.reportsController.controller.reportingCoordinator.sendReports(this.executor);
        this.parent.reportsController.controller.unsentReportsHandled.trySetResult(null);
        return Tasks.forResult(null);
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object obj) {
        // The success value is cast to d8.f_2, so a value of any other type fails here with
        // ClassCastException.
        return continueWithSettings((d8.f_2) obj);
    }
}
