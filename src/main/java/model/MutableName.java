/*
 * A single public name string that can be reassigned after construction.
 */
package model;

public final class MutableName
{
    public String name;

    public MutableName(String s)
    {
        name = s;
    }
}
