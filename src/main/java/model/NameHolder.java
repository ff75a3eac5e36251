/*
 * Wraps one public, reassignable name string that is set at construction.
 */
package model;

public class NameHolder
{
    public String name;

    public NameHolder(String s)
    {
        name = s;
    }
}
