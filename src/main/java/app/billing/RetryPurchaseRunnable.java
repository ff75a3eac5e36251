package app.billing;

import com.android.billingclient.api.Purchase;

/**
 * Acknowledges the purchase again after a failed attempt.
 */
class RetryPurchaseRunnable implements Runnable {
    final BillingManager manager;
    final Purchase purchase;

    RetryPurchaseRunnable(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        manager.acknowledgePurchase(purchase);
    }
}
