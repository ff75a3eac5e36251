/*
 * A mutable pair of an integer code and its label, with the code passed first.
 */
package model;

public final class CodeLabelPair
{
    public String label;
    public int code;

    public CodeLabelPair(int n, String s)
    {
        code = n;
        label = s;
    }
}
