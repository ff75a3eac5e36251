package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/**
 * The user's in-app purchases: the legacy paid upgrade becomes a product record.
 */
class InAppDetailsListener implements PurchasesResponseListener {
    final BillingManager manager;

    InAppDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0) {
            for (Purchase purchase : list) {
                manager.handleLegacyPurchase(purchase);
            }
        } else {
            manager.activity.runOnUiThread(new QueryErrorRunnable(manager, billingResult));
        }
    }
}
