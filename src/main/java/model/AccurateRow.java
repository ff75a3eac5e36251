package model;

/**
 * The "is this item accurate?" question with its yes, no and report buttons.
 */
public class AccurateRow
{
    public AccurateRow()
    {
    }
}
