/*
 * A mutable labeled range; the constructor arguments arrive as start, label, end, length.
 */
package model;

public class RangeEntry
{
    public String label;
    public int end;
    public int length;
    public int start;

    public RangeEntry(int i, String s, int j, int k)
    {
        start = i;
        label = s;
        end = j;
        length = k;
    }
}
