/*
 * A pair of strings where the name is fixed and the value can be reassigned.
 */
package model;

public class NamedValue
{
    public final String name;
    public String value;

    public NamedValue(String s, String s1)
    {
        value = s1;
        name = s;
    }
}
