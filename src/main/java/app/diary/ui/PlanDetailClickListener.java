/*
 * Click handler that hands its captured sku to the RowAdapter2 callback through setTitle2 when the
 * view is tapped.
 */
package app.diary.ui;

import android.view.View;

class PlanDetailClickListener implements View.OnClickListener {

    final String sku;
    final RowAdapter2 panel;
    PlanDetailClickListener(RowAdapter2 panel, String sku) {
        this.panel = panel;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        panel.callback.setTitle2(sku);
    }
}
