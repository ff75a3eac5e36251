/*
 * A mutable timeline entry with ids, titles, a tag and an arbitrary payload, ordered by timestamp
 * through the raw Comparable interface so that sorting puts older entries first.
 */
package model;

public class TimedEntry
    implements Comparable
{
    public int id;
    public int index;
    public String subtitle;
    public String tag;
    public String title;
    public long timestamp;
    public Object payload;

    public TimedEntry(int i, int j, long l, String s, String s1, Object obj, String s2)
    {
        id = i;
        index = j;
        timestamp = l;
        title = s;
        subtitle = s1;
        payload = obj;
        tag = s2;
    }

    public int compareTimestamp(TimedEntry timedentry)
    {
        if (timestamp == timedentry.timestamp)
        {
            return 0;
        }
        // Equal timestamps already returned 0, so here >= acts as >; comparing rather than
        // subtracting avoids overflow when narrowing the long difference to an int.
        return timestamp >= timedentry.timestamp ? 1 : -1;
    }

    @Override
    public int compareTo(Object obj)
    {
        // The raw Comparable cast throws ClassCastException for arguments that are not TimedEntry
        // objects.
        return compareTimestamp((TimedEntry)obj);
    }
}
