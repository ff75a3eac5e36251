/*
 * Marks the clicked offer view selected and clears offer2Layout and offer3Layout, keeping a single
 * selection among the three offer layouts, as its two sibling listeners do.
 */
package app.screens;

import android.view.View;

class UpgradeSelectListenerF implements View.OnClickListener {
    final PurchaseSubscriptionFragment2 fragment;

    UpgradeSelectListenerF(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v){
        v.setSelected(true);
        fragment.offer2Layout.setSelected(false);
        fragment.offer3Layout.setSelected(false);
    }
}
