/*
 * Click handler that passes the event captured at construction to the adapter's row event listener
 * through handleAction.
 */
package app.diary.ui;

import android.view.View;

class ItemActionClickListener implements View.OnClickListener {

    final PickerEvent item;
    final RowAdapter panel;
    ItemActionClickListener(RowAdapter panel, PickerEvent item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        panel.rowEventListener.handleAction(item);
    }

}
