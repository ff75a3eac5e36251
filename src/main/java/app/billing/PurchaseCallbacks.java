package app.billing;

/**
 * Told by the purchase screen when a subscription has been bought.
 */
public interface PurchaseCallbacks {
    void onPurchased();
}
