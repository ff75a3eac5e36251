package model;

/**
 * The editable name at the top of an item's details, with the item's icon. RowAdapter reads the
 * name, RowAdapter2 the title.
 */
public class HeaderRow
{
    public int icon;
    public String name;
    public String title;
    public Object data;

    /**
     * Arguments: icon, name, data.
     */
    public HeaderRow(int i, String s, Object obj)
    {
        icon = i;
        name = s;
        title = s;
        data = obj;
    }
}
