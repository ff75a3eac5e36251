/*
 * Click handler for one subscription offer: it marks the tapped view selected and clears offer6m
 * and offer12m, so the tapped offer is the one left selected.
 */
package app.screens;

import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final PurchaseSubscriptionFragment owner;

    SelectionClickListener(PurchaseSubscriptionFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        view.setSelected(true);
        owner.offer6m.setSelected(false);
        owner.offer12m.setSelected(false);
    }
}
