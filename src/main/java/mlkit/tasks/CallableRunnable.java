/*
 * Runs a Callable and completes a TaskCompletionSource with its outcome. The return value becomes
 * the result and a StatusException is passed on unchanged. Any other Exception is wrapped in a
 * StatusException with an internal-error message and code 13.
 */
package mlkit.tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

import gms.status.StatusException;

public final class CallableRunnable implements Runnable {

    public CallableRunnable(Callable callable, TaskCompletionSource taskCompletionSource) {

         this.task = callable;
         this.source = taskCompletionSource;
    }

    public final Callable task;

    public final TaskCompletionSource source;

    @Override
    public final void run() {
        Callable task = this.task;
        TaskCompletionSource source = this.source;
        Object result;
        try {
            result = task.call();

        } catch (StatusException exception) {
            source.setException(exception);
            // Returning here keeps setResult from being called after the source has already
            // failed.
            return;

        } catch (Exception e) {
            source.setException(new StatusException("Internal error has occurred when executing ML Kit tasks", 13, e));
            return;
        }
        source.setResult(result);
    }
}
