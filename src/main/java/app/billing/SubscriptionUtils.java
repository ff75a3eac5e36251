package app.billing;

import android.content.Context;

import app.model.SyncProduct;

/**
 * Helpers for product records.
 */
public class SubscriptionUtils {

    public static boolean hasProductId(SyncProduct product, String productId) {
        return product.getProductId() != null && product.getProductId().equalsIgnoreCase(productId);
    }

    public static boolean isFeatureUnlocked(Context context, String feature) {
        return LicenseManager.isEntitled(context, feature);
    }
}
