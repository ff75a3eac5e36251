/*
 * An immutable wrapper around one string that is set once at construction.
 */
package model;

public final class TextHolder
{
    public final String text;

    public TextHolder(String s)
    {
        text = s;
    }
}
