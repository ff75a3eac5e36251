/*
 * Click handler bound to one position of an OptionAdapter: each click flips that position's
 * checked flag and asks the adapter to redraw.
 */
package app.diary.ui;

import android.util.SparseBooleanArray;
import android.view.View;

class CheckToggleListener implements View.OnClickListener {
    final OptionAdapter owner;
    final int position;

    CheckToggleListener(OptionAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public void onClick(View view) {
        SparseBooleanArray checkedItems = this.owner.checkedItems;
        // A position that was never set reads as false, so the first click on a row marks it
        // checked.
        checkedItems.put(this.position, !checkedItems.get(this.position));
        this.owner.notifyDataSetChanged();
    }
}
