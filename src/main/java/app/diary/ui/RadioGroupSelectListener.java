/*
 * When a radio group's selection changes, checks the toggle button whose id matches and unchecks
 * all the others, then asks the RowAdapter2 callback to show the page with that id. Every child of
 * the group must be a ToggleButton.
 */
package app.diary.ui;

import android.widget.RadioGroup;
import android.widget.ToggleButton;

class RadioGroupSelectListener implements RadioGroup.OnCheckedChangeListener {
    final RowAdapter2 owner;

    RadioGroupSelectListener(RowAdapter2 owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for(int index = 0; index < group.getChildCount(); ++index) {
            ToggleButton child = (ToggleButton)group.getChildAt(index);
            child.setChecked(child.getId() == checkedId);
        }

        this.owner.callback.showPage(checkedId);
    }
}
