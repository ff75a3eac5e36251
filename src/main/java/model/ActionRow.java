package model;

/**
 * An issue with a button to act on it (such as "FIX"); the uuid names the item concerned.
 */
public class ActionRow
{
    public String uuid;
    public int icon;
    public String text;
    public Object data;
    public String action;

    /**
     * Arguments: uuid, icon, text, data, button text.
     */
    public ActionRow(String s, int i, String s1, Object obj, String s2)
    {
        uuid = s;
        icon = i;
        text = s1;
        data = obj;
        action = s2;
    }
}
