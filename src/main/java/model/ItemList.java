/*
 * Holds a raw ArrayList of items with a count and a total in final fields; the constructor takes
 * count, list, total.
 */
package model;

import java.util.ArrayList;

public class ItemList
{
    public final int count;
    public final ArrayList items;
    public final int total;

    public ItemList(int i, ArrayList arraylist, int j)
    {
        count = i;
        total = j;
        items = arraylist;
    }
}
