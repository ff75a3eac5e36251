/*
 * Passes a radio group's newly checked id to the owning RowAdapter's rowEventListener as the page
 * to show, without changing any buttons.
 */
package app.diary.ui;

import android.widget.RadioGroup;

class RadioGroupSelectListener2 implements RadioGroup.OnCheckedChangeListener {
    final RowAdapter owner;

    RadioGroupSelectListener2(RowAdapter owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.owner.rowEventListener.showPage(checkedId);
    }
}
