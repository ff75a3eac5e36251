package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * The user's subscriptions as Play knows them: each purchased one is recorded and acknowledged.
 */
class SubsDetailsListener implements PurchasesResponseListener {
    final BillingManager manager;

    SubsDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            manager.purchases = list;
            for (Purchase purchase : list) {
                manager.handlePurchase(purchase);
            }
        } else {
            manager.activity.runOnUiThread(new QueryErrorRunnable(manager, billingResult));
        }
    }
}
