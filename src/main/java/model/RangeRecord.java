/*
 * A mutable labeled range record built from start, label, end and length, in that argument order.
 */
package model;

public class RangeRecord
{
    public int end;
    public String label;
    public int length;
    public int start;

    public RangeRecord(int i, String s, int j, int k)
    {
        start = i;
        label = s;
        end = j;
        length = k;
    }
}
