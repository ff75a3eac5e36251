/*
 * Runnable that calls populateOffers on the given PurchaseSubscriptionFragment, for use wherever a
 * Runnable is expected.
 */
package app.screens;

class ReportRefresher implements Runnable
{
    final PurchaseSubscriptionFragment fragment;

    ReportRefresher(PurchaseSubscriptionFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.populateOffers();
    }
}
