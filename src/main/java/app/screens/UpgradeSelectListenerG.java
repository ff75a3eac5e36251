/*
 * Marks the clicked offer view selected and clears offer1Layout and offer3Layout; those fragment
 * fields must be set before any click arrives.
 */
package app.screens;

import android.view.View;

class UpgradeSelectListenerG implements View.OnClickListener {
    final PurchaseSubscriptionFragment2 fragment;

    UpgradeSelectListenerG(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v){
        v.setSelected(true);
        fragment.offer1Layout.setSelected(false);
        fragment.offer3Layout.setSelected(false);
    }
}
