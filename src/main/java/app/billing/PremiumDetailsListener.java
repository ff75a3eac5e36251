package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * Keeps the premium product's details (its base plans and offers) and tells the offer screen, if
 * one asked, that the query is done.
 */
class PremiumDetailsListener implements ProductDetailsResponseListener {
    final BillingManager manager;
    final OfferListener offerListener;

    PremiumDetailsListener(BillingManager manager, OfferListener offerListener) {
        this.manager = manager;
        this.offerListener = offerListener;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            manager.productDetailsList = list;
        }
        // On failure the screen finds no offers and says the store could not be reached.
        if (offerListener != null) {
            offerListener.refresh();
        }
    }
}
