/*
 * A mutable record of an integer code and its label, with the code passed first.
 */
package model;

public final class CodeLabelRecord
{
    public String label;
    public int code;

    public CodeLabelRecord(int n, String s)
    {
        code = n;
        label = s;
    }
}
