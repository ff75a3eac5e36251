package model;

import android.widget.CompoundButton;

/**
 * A research study: its name, an HTML link to its details and a switch to join it.
 */
public class ResearchRow
{
    public String name;
    public String link;
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener listener;
    public int viewId;

    /**
     * Arguments: name, link, joined, listener, switch id.
     */
    public ResearchRow(String s, String s1, boolean flag, CompoundButton.OnCheckedChangeListener listener, int i)
    {
        name = s;
        link = s1;
        checked = flag;
        this.listener = listener;
        viewId = i;
    }
}
