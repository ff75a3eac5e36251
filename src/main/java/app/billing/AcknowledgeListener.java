package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

/**
 * Hands the acknowledgement result of a purchase back to the manager, which retries or reports it.
 */
class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    final BillingManager manager;
    final Purchase purchase;

    AcknowledgeListener(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        manager.handleQueryResult(billingResult, purchase);
    }
}
