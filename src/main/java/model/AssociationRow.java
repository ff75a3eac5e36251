package model;

/**
 * The link between two items of a chain, such as "contains" or "is a kind of"; the text shown is
 * the relation.
 */
public class AssociationRow
{
    public String uuid;
    public String name;
    public String text;

    /**
     * Arguments: uuid, item name, relation.
     */
    public AssociationRow(String s, String s1, String s2)
    {
        uuid = s;
        name = s1;
        text = s2;
    }
}
