package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Runs on the UI thread: shows the store error for a failed query or acknowledgement.
 */
class QueryErrorRunnable implements Runnable {
    final BillingManager manager;
    final BillingResult billingResult;

    QueryErrorRunnable(BillingManager manager, BillingResult billingResult) {
        this.manager = manager;
        this.billingResult = billingResult;
    }

    @Override
    public void run() {
        manager.showSetupError(billingResult);
    }
}
