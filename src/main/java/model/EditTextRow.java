package model;

/**
 * An editable name with a delete button. The item is the record the name belongs to; RowAdapter
 * hands it to its watcher as tag, RowAdapter2 as payload, and the
 * organizer reads it as item or data.
 */
public class EditTextRow
{
    public int icon;
    public String text;
    public Object item;
    public Object data;
    public Object tag;
    public Object payload;
    public String id;
    public int position;

    /**
     * Arguments: icon, text, item, id, position.
     */
    public EditTextRow(int i, String s, Object obj, String s1, int j)
    {
        icon = i;
        text = s;
        item = obj;
        data = obj;
        tag = obj;
        payload = obj;
        id = s1;
        position = j;
    }
}
