/*
 * Click handler that passes its captured sku to the adapter's row event listener as a removeEntry
 * call.
 */
package app.diary.ui;

import android.view.View;

class ManageClickListener implements View.OnClickListener {

    final String sku;
    final RowAdapter panel;
    ManageClickListener(RowAdapter panel, String sku) {
        this.panel = panel;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        panel.rowEventListener.removeEntry(sku);
    }
}
