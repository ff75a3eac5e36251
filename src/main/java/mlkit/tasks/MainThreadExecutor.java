/*
 * Single-instance executor that posts each runnable to the Handler from MainLooperHelper and
 * returns without waiting.
 */
package mlkit.tasks;

import java.util.concurrent.Executor;

enum MainThreadExecutor implements Executor {
    INSTANCE;

    @Override
    public final void execute(Runnable runnable) {
        MainLooperHelper.getHandler(MainLooperHelper.getInstance()).post(runnable);
    }
}
