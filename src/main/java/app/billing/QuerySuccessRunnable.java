package app.billing;

/**
 * Runs on the UI thread once a purchase is acknowledged: the screen that started the purchase
 * reloads.
 */
class QuerySuccessRunnable implements Runnable {
    final BillingManager manager;

    QuerySuccessRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.purchaseCallback != null) {
            manager.purchaseCallback.reload();
        }
    }
}
