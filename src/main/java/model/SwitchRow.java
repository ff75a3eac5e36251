package model;

import android.widget.CompoundButton;

/**
 * A text with an on/off switch. The switch takes the id given here, so one listener can tell the
 * switches apart; RowAdapter reads it as id, RowAdapter2 as viewId.
 */
public class SwitchRow
{
    public String text;
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener listener;
    public int id;
    public int viewId;

    /**
     * Arguments: text, checked, listener, id.
     */
    public SwitchRow(String s, boolean flag, CompoundButton.OnCheckedChangeListener listener, int i)
    {
        text = s;
        checked = flag;
        this.listener = listener;
        id = i;
        viewId = i;
    }
}
