package model;

/**
 * A list row with an icon, a text and an optional icon on the right. RowAdapter and ItemAdapter
 * read the icons as iconRes and rightIconRes, RowAdapter2 as icon and rightIcon; both names hold
 * the values given to the constructor. An icon or colour of -1 means none.
 */
public class IconTextRow
{
    public String id;
    public String value;
    public int iconRes;
    public int icon;
    public String text;
    public Object data;
    public boolean alignEnd;
    public boolean enabled;
    public int rightIconRes;
    public int rightIcon;
    public boolean noHighlight;
    public int rowColor;
    public int textColor;
    public int backgroundColor;
    public int iconColor;
    public int color;

    /**
     * Arguments: id, icon, text, data, alignEnd, enabled, right icon. The id is also the value
     * that a spinner selection reports.
     */
    public IconTextRow(String s, int i, String s1, Object obj, boolean flag, boolean flag1, int j)
    {
        id = s;
        value = s;
        iconRes = i;
        icon = i;
        text = s1;
        data = obj;
        alignEnd = flag;
        enabled = flag1;
        rightIconRes = j;
        rightIcon = j;
        rowColor = 0;
        textColor = -1;
        backgroundColor = -1;
        iconColor = -1;
        color = -1;
    }
}
