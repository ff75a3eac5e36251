/*
 * An immutable holder of one string value that is fixed when the object is constructed.
 */
package model;

public final class TextValue
{
    public final String value;

    public TextValue(String s)
    {
        value = s;
    }
}
