/*
 * Runnable that asks PurchaseSubscriptionFragment2 to populate its offers on whichever thread runs
 * it.
 */
package app.screens;

class PostUpgradeRunnable implements Runnable {
    final PurchaseSubscriptionFragment2 fragment;

    PostUpgradeRunnable(PurchaseSubscriptionFragment2 fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void run() {
        fragment.populateOffers();
    }
}
