package model;

/**
 * An intensity slider row. RowAdapter reads text, progress, leftText and rightText; RowAdapter2
 * reads the same values as name, value, leftLabel and rightLabel.
 */
public class SymptomRow
{
    public long id;
    public String text;
    public String name;
    public int progress;
    public int value;
    public String leftText;
    public String leftLabel;
    public String rightText;
    public String rightLabel;

    /**
     * Arguments: id, name, intensity, label at the low end, label at the high end.
     */
    public SymptomRow(long l, String s, int i, String s1, String s2)
    {
        id = l;
        text = s;
        name = s;
        progress = i;
        value = i;
        leftText = s1;
        leftLabel = s1;
        rightText = s2;
        rightLabel = s2;
    }
}
