/*
 * Click handler that closes its owning purchase fragment by calling dismiss on it whenever the
 * view is tapped.
 */
package app.screens;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PurchaseSubscriptionFragment owner;

    CancelClickListener(PurchaseSubscriptionFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
