package model;

/**
 * Two lines of text: an item's name over where it sits in the item tree.
 */
public class HierarchyRow
{
    public String topText;
    public String bottomText;

    public HierarchyRow(String s, String s1)
    {
        topText = s;
        bottomText = s1;
    }
}
