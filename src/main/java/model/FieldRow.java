package model;

/**
 * A label and its value. When html is set it is shown in place of the value, with its links
 * tappable.
 */
public class FieldRow
{
    public Object id;
    public String label;
    public String value;
    public Object data;
    public boolean readOnly;
    public int icon;
    public String html;

    /**
     * Arguments: id, label, value, data, read only, icon, html.
     */
    public FieldRow(Object obj, String s, String s1, Object obj1, boolean flag, int i, String s2)
    {
        id = obj;
        label = s;
        value = s1;
        data = obj1;
        readOnly = flag;
        icon = i;
        html = s2;
    }
}
