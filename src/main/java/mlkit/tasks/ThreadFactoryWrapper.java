/*
 * Delegates thread creation but wraps each runnable, so the new thread runs Provider.access$3700
 * with the original runnable instead of running it directly.
 */
package mlkit.tasks;

import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryWrapper implements ThreadFactory {

    public ThreadFactoryWrapper(ThreadFactory threadFactoryDelegate) {
        this.delegate = threadFactoryDelegate;
    }

    public final ThreadFactory delegate;

    @Override
    public final Thread newThread(Runnable runnable) {
        Runnable wrapped = () -> Provider.access$3700(runnable);
        return this.delegate.newThread(wrapped);
    }
}
