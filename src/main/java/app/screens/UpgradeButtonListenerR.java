/*
 * Starts buying the currently selected offer by calling
 * PurchaseSubscriptionFragment2.purchaseSelectedOffer when clicked.
 */
package app.screens;

import android.view.View;

class UpgradeButtonListenerR implements View.OnClickListener {
    final PurchaseSubscriptionFragment2 fragment;

    UpgradeButtonListenerR(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view){
        fragment.purchaseSelectedOffer();
    }
}
