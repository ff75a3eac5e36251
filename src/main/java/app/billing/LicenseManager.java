package app.billing;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.model.SyncProduct;
import app.screens.PurchaseSubscriptionFragment2;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.Date;
import java.util.List;

/**
 * Decides what the user may use, from the product records (Play purchases, the legacy purchase
 * and records synced from the cloud). Features: premium, diaryPlus, analysisV0, analysisV1 and
 * diary. The free version unlocks only the diary; every other product unlocks every feature.
 * A subscription whose payment is in its grace period still unlocks, with a notice.
 */
public class LicenseManager {

    private static final String FREEMIUM_PRODUCT_ID = "com.teldanex.mysymptoms.sub.freemium";

    /**
     * The strongest state among the records that unlock the feature; NOT_ENTITLED without one.
     */
    public static EntitlementState getEntitlement(String feature) {
        EntitlementState entitlement = EntitlementState.NOT_ENTITLED;
        List<SyncProduct> products = MySymptomsApplication.getInstance().getSession().getActiveSubscriptions();
        for (SyncProduct product : products) {
            if (!feature.equalsIgnoreCase("diary") && SubscriptionUtils.hasProductId(product, FREEMIUM_PRODUCT_ID)) {
                continue;
            }
            EntitlementState state = getProductState(product);
            if (state.ordinal() > entitlement.ordinal()) {
                entitlement = state;
            }
        }
        return entitlement;
    }

    /**
     * Play and App Store states: grace and billing retry keep the feature for now, on hold does
     * not; active and cancelled records count until they expire.
     */
    private static EntitlementState getProductState(SyncProduct product) {
        String state = product.getState();
        if (state == null) {
            return EntitlementState.NOT_ENTITLED;
        }
        if (state.equalsIgnoreCase("SUBSCRIPTION_STATE_IN_GRACE_PERIOD") || state.equalsIgnoreCase("GracePeriod")
                || state.equalsIgnoreCase("BillingRetryPeriod")) {
            return EntitlementState.IN_GRACE;
        }
        if (state.equalsIgnoreCase("SUBSCRIPTION_STATE_ON_HOLD")) {
            return EntitlementState.ON_HOLD;
        }
        Date expires = product.getExpiresDate();
        if (expires != null && expires.after(new Date())) {
            return EntitlementState.ENTITLED;
        }
        return EntitlementState.NOT_ENTITLED;
    }

    // same as getEntitlement
    public static EntitlementState getState(String feature) {
        return getEntitlement(feature);
    }

    // same as getEntitlement
    public static EntitlementState getLicenseState(String feature) {
        return getEntitlement(feature);
    }

    public static boolean isEntitled(EntitlementState state) {
        return state == EntitlementState.ENTITLED || state == EntitlementState.IN_GRACE;
    }

    public static boolean isEntitled(Context context, String feature) {
        return isEntitled(getEntitlement(feature));
    }

    // same as isEntitled
    public static boolean isPurchased(Context context, String feature) {
        return isEntitled(context, feature);
    }

    // same as isEntitled
    public static boolean isFeatureEnabled(Context context, String feature) {
        return isEntitled(context, feature);
    }

    // same as isEntitled
    public static boolean isLicensed(Context context, String feature) {
        return isEntitled(context, feature);
    }

    /**
     * Opens the upgrade screen over the current one.
     */
    public static void showPurchasePrompt(FragmentActivity activity, EntitlementState state, String feature) {
        PurchaseSubscriptionFragment2 screen = PurchaseSubscriptionFragment2.newInstance(null);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_bottom_up, R.anim.slide_bottom_down);
        transaction.add(android.R.id.content, screen);
        transaction.commitAllowingStateLoss();
    }

    // same as showPurchasePrompt
    public static void showUpgradePrompt(FragmentActivity activity, EntitlementState state, String feature) {
        showPurchasePrompt(activity, state, feature);
    }

    /**
     * Tells the user about a payment problem: in the grace period the feature still works, on hold
     * it does not. Other states show nothing.
     */
    public static void showGraceNotice(FragmentActivity activity, EntitlementState state, String feature) {
        String title;
        String message;
        if (state == EntitlementState.IN_GRACE) {
            title = "Subscription payment problem";
            message = "There is a problem with the payment for your mySymptoms subscription.\n\n"
                    + "Premium features stay unlocked for now: please update your payment details in the store.";
        } else if (state == EntitlementState.ON_HOLD) {
            title = "Subscription on hold";
            message = "Your mySymptoms subscription is on hold because of a payment problem.\n\n"
                    + "Please update your payment details in the store to unlock premium features again.";
        } else {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new CancelClickListener()).show();
    }

    // same as showGraceNotice
    public static void handleLicenseState(FragmentActivity activity, EntitlementState state, String feature) {
        showGraceNotice(activity, state, feature);
    }

    /**
     * Asks the store again for the user's purchases; new ones are written to the product records.
     */
    public static void refresh() {
        MySymptomsApplication.getInstance().getSession().queryAllProducts();
    }
}
