/*
 * A mutable pair of a timestamp and a count, with the timestamp passed first.
 */
package model;

public class TimedValue
{
    public int count;
    public long timestamp;

    public TimedValue(long l, int i)
    {
        timestamp = l;
        count = i;
    }
}
