/*
 * Closes the PurchaseSubscriptionFragment2 screen through its closeScreen method, whichever view
 * was clicked.
 */
package app.screens;

import android.view.View;

class UpgradeButtonListenerN implements View.OnClickListener {
    final PurchaseSubscriptionFragment2 fragment;

    UpgradeButtonListenerN(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view){
        fragment.closeScreen();
    }
}
