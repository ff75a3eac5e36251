/*
 * Click handler that asks the owning purchase fragment to run purchaseSelected when the retry view
 * is tapped.
 */
package app.screens;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final PurchaseSubscriptionFragment owner;

    RetryClickListener(PurchaseSubscriptionFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.purchaseSelected();
    }
}
