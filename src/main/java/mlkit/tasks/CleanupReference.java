/*
 * Phantom reference that runs a cleanup action at most once. cleanUp acts only if the reference is
 * still in the shared set, so removing it there makes any repeat call a no-op. The referent is
 * then cleared and the action runs.
 */
package mlkit.tasks;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Set;

final class CleanupReference extends PhantomReference implements Cleanable {

    CleanupReference(Object object, ReferenceQueue referenceQueue, Set set, Runnable runnable, ReferenceQueueHolder referenceQueueHolder) {
        super(object, referenceQueue);
        this.references = set;
        this.onClear = runnable;
    }

    private final Set references;

    private final Runnable onClear;

    @Override
    public final void cleanUp() {
        if (references.remove(this)) {
            clear();
            onClear.run();
        }
    }
}
