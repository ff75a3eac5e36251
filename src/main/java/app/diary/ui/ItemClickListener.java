/*
 * Sends a tap on a row to the owning RowAdapter's rowEventListener.handleAction, passing the
 * PickerEvent the listener was built with.
 */
package app.diary.ui;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final RowAdapter owner;
    final PickerEvent item;

    ItemClickListener(RowAdapter owner, PickerEvent ev) {
        this.owner = owner;
        this.item = ev;
    }

    @Override
    public void onClick(View v) {
        owner.rowEventListener.handleAction(item);
    }

}
