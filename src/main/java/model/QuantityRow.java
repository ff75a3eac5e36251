package model;

/**
 * An item row of an event or recipe: icon, name, a quantity button and a delete button. A null
 * unit means that no quantity has been set.
 */
public class QuantityRow
{
    public int type;
    public int icon;
    public float quantity;
    public String unit;
    public String text;
    public Object item;
    public String id;

    /**
     * Arguments: type, icon, quantity, unit, text, item, id (the item's uuid).
     */
    public QuantityRow(int i, int j, float f, String s, String s1, Object obj, String s2)
    {
        type = i;
        icon = j;
        quantity = f;
        unit = s;
        text = s1;
        item = obj;
        id = s2;
    }
}
