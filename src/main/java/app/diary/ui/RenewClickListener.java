/*
 * Click handler that calls removeEntry on the adapter's row event listener with the sku captured
 * at construction.
 */
package app.diary.ui;

import android.view.View;

class RenewClickListener implements View.OnClickListener {

    final String sku;
    final RowAdapter panel;
    RenewClickListener(RowAdapter panel, String sku) {
        this.panel = panel;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        panel.rowEventListener.removeEntry(sku);
    }
}
