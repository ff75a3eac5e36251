/*
 * Pairs a Mutex with an optional, replaceable Subscriber and treats the pair as a value: equals,
 * hashCode and toString are all built from those two fields alone.
 */
package dependency;

import runtime.ConstructorMarker;
import runtime.Preconditions;
import sync.Mutex;

final class Dependency {

    private final Mutex mutex;
    private Subscriber subscriber; 

    public Dependency(Mutex mutex, Subscriber subscriber) {
        this.mutex = mutex;
        this.subscriber = subscriber;
    }

    // Bit 2 of the mask marks the subscriber as left out, so it defaults to null.
    public Dependency(Mutex mutex, Subscriber subscriber, int defaultsMask, ConstructorMarker marker) {
        // For example a mask of 3 gives 3 & 2 = 2, so the subscriber is dropped, while a mask of 1
        // gives 0 and keeps it.
        this(mutex, (defaultsMask & 2) != 0 ? null : subscriber);
    }

    public final Mutex getMutex() {
        return mutex;
    }

    public final Subscriber getSubscriber() {
        return subscriber;
    }

    public final void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Dependency)) {
            return false;
        }

        Dependency otherDependency = (Dependency)(other); 
        
        if (!Preconditions.areEqual(mutex, otherDependency.mutex)) {
            return false;
        }

        if (!Preconditions.areEqual(subscriber, otherDependency.subscriber)) {
            return false;
        }

        return true;
    }
    
    @Override
    public int hashCode() {
        // Computes 31 times the mutex hash plus the subscriber hash, with a null subscriber adding
        // 0; mutex must be non-null here, and since setSubscriber changes the result, an instance
        // should not be changed while stored in a hash-based collection.
        return 31 * mutex.hashCode() + (subscriber == null ? 0 : subscriber.hashCode()); 
    }

    @Override
    public String toString() {
        return "Dependency(mutex=" + mutex + ", subscriber=" + subscriber + ")";
    }
}
