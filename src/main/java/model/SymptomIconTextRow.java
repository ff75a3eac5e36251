package model;

/**
 * The "add or manage symptoms" row of the symptom editor: an icon and a centred text.
 */
public class SymptomIconTextRow
{
    public String id;
    public int iconRes;
    public String text;
    public Object data;
    public boolean alignEnd;
    public boolean enabled;
    public int rightIconRes;

    /**
     * Arguments: id, icon, text, data, alignEnd, enabled, right icon (-1 for none).
     */
    public SymptomIconTextRow(String s, int i, String s1, Object obj, boolean flag, boolean flag1, int j)
    {
        id = s;
        iconRes = i;
        text = s1;
        data = obj;
        alignEnd = flag;
        enabled = flag1;
        rightIconRes = j;
    }
}
