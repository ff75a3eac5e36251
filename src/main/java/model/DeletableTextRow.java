package model;

/**
 * A row with an icon, a text and a delete button; the id is the uuid of the item it shows.
 */
public class DeletableTextRow
{
    public int type;
    public int icon;
    public String text;
    public Object item;
    public String id;

    /**
     * Arguments: type, icon, text, item, id.
     */
    public DeletableTextRow(int i, int j, String s, Object obj, String s1)
    {
        type = i;
        icon = j;
        text = s;
        item = obj;
        id = s1;
    }
}
