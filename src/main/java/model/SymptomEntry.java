/*
 * A mutable symptom row with name, description and active flag; rank always starts at zero and is
 * not a constructor argument.
 */
package model;

public class SymptomEntry
{
    public boolean active;
    public String description;
    public String name;
    public int rank;

    public SymptomEntry(String s, String s1, boolean flag)
    {
        rank = 0;
        name = s;
        description = s1;
        active = flag;
    }
}
