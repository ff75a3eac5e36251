/*
 * Copies a compound button's checked state into the adapter's checkedItems; the button's tag must
 * be an Integer holding its row position.
 */
package app.diary.ui;

import android.widget.CompoundButton;

class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final OptionAdapter owner;

    OptionCheckedListener(OptionAdapter owner) {
        this.owner = owner;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.owner.checkedItems.put((Integer) button.getTag(), isChecked);
    }
}
