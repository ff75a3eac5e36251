/*
 * Click handler that sends its captured sku to the adapter's optional row listener through
 * onSearch when tapped.
 */
package app.diary.ui;

import android.view.View;

class SupportClickListener implements View.OnClickListener {

    final String sku;
    final RowAdapter panel;
    SupportClickListener(RowAdapter panel, String sku) {
        this.panel = panel;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        panel.optionalRowListener.onSearch(sku);
    }
}
