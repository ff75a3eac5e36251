/*
 * A mutable size holder that defaults to 20 when built without an argument.
 */
package model;

public class DefaultSize
{
    public int size;

    public DefaultSize()
    {
        size = 20;
    }

    public DefaultSize(int i)
    {
        size = i;
    }
}
