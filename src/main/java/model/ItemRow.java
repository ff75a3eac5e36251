package model;

/**
 * An item of a chain with a delete button, shown only when the row is enabled.
 */
public class ItemRow
{
    public String id;
    public int icon;
    public String text;
    public Object data;
    public boolean alignEnd;
    public boolean enabled;
    public int rightIcon;

    /**
     * Arguments: id, icon, text, data, alignEnd, enabled, right icon.
     */
    public ItemRow(String s, int i, String s1, Object obj, boolean flag, boolean flag1, int j)
    {
        id = s;
        icon = i;
        text = s1;
        data = obj;
        alignEnd = flag;
        enabled = flag1;
        rightIcon = j;
    }
}
