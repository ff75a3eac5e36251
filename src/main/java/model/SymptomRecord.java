/*
 * A mutable symptom record holding name, description and active flag, with rank always starting at
 * zero when constructed.
 */
package model;

public class SymptomRecord
{
    public boolean active;
    public String description;
    public String name;
    public int rank;

    public SymptomRecord(String s, String s1, boolean flag)
    {
        rank = 0;
        name = s;
        description = s1;
        active = flag;
    }
}
