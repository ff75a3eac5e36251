/*
 * Marks the clicked offer view selected and clears offer1Layout and offer2Layout, so only this one
 * of the three offers shows as chosen.
 */
package app.screens;

import android.view.View;

class UpgradeSelectListenerH implements View.OnClickListener {
    final PurchaseSubscriptionFragment2 fragment;

    UpgradeSelectListenerH(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v){
        v.setSelected(true);
        fragment.offer1Layout.setSelected(false);
        fragment.offer2Layout.setSelected(false);
    }
}
