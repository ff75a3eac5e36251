/*
 * Holds just one public name string that callers may overwrite.
 */
package model;

public class NameOnly
{
    public String name;

    public NameOnly(String s)
    {
        name = s;
    }
}
