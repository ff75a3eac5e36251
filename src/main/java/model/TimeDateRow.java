package model;

/**
 * A "Start", "End" or "Duration" row: an icon, the label, a time and a date, and an anchor mark
 * on the row that has the focus.
 */
public class TimeDateRow
{
    public int icon;
    public String eventText;
    public String time;
    public String date;
    public int color;
    public boolean anchorVisible;

    /**
     * Arguments: icon, label, time text, date text, colour, anchor shown.
     */
    public TimeDateRow(int i, String s, String s1, String s2, int j, boolean flag)
    {
        icon = i;
        eventText = s;
        time = s1;
        date = s2;
        color = j;
        anchorVisible = flag;
    }
}
