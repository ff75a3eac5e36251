/*
 * A named score whose rank always starts at zero and is set separately.
 */
package model;

public class SymptomValue
{
    public String name;
    public int rank;
    public int score;

    public SymptomValue(String s, int i)
    {
        rank = 0;
        name = s;
        score = i;
    }
}
