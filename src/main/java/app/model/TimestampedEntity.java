/*
 * Base class for synced entries that sort by timestamp but compare equal only when both are the
 * same class and have the same uuid. Two entries with the same time therefore compare as 0 while
 * still being unequal, so sorted sets would treat them as duplicates.
 */
package app.model;

import java.util.Date;

public abstract class TimestampedEntity extends SyncEntity implements Comparable {
    public Date timestamp;
    public int compareTimestamp(TimestampedEntity log) {
        // Both timestamps must be non-null, because Date.compareTo reads the other date.
        return timestamp.compareTo(log.timestamp);
    }

    @Override
    public int compareTo(Object arg0) {
        TimestampedEntity log = (TimestampedEntity)arg0;
        return compareTimestamp(log);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TimestampedEntity other = (TimestampedEntity) obj;
        if (uuid == null) {
            if (other.uuid != null)
                return false;
        }
        else if (!uuid.equals(other.uuid))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the uuid, in line with equals, and a null uuid counts as 0.
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }
}
