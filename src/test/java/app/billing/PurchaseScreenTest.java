package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.EncryptedDbAdapter;
import app.model.SyncProduct;
import app.screens.PurchaseSubscriptionFragment2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J40: the More "Upgrade" screen shows what Play answers; here Play Billing is unavailable. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

    MySymptomsActivity activity;
    BillingManager billing;
    View screen;

    @Before
    public void openUpgradeScreen() {
        activity = EntitlementTest.startWithUserDatabase();
        LicenseManager.showPurchasePrompt(activity, EntitlementState.NOT_ENTITLED, "premium");
        ShadowLooper.idleMainLooper();
        billing = MySymptomsApplication.getInstance().getSession();
        screen = PurchaseSubscriptionFragment2.instance.getView();
    }

    @After
    public void close() {
        PurchaseSubscriptionFragment2.instance = null;
        EncryptedDbAdapter.getInstance().close();
    }

    static String plan(String id, String price, long micros, String period) {
        return "{\"basePlanId\":\"" + id + "\",\"offerIdToken\":\"t-" + id + "\",\"pricingPhases\":[{\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price + "\",\"billingPeriod\":\"" + period + "\",\"recurrenceMode\":1}]}";
    }

    /** Play's answer to the premium product query, as the billing library parses it. */
    static List<ProductDetails> premiumOffers() throws Exception {
        String json = "{\"productId\":\"com.teldanex.mysymptoms.sub.premium\",\"type\":\"subs\",\"subscriptionOfferDetails\":["
                + plan("com-teldanex-mysymptoms-sub-premium-1m", "$4.99", 4990000, "P1M") + ","
                + plan("com-teldanex-mysymptoms-sub-premium-6m", "$19.99", 19990000, "P6M") + ","
                + plan("com-teldanex-mysymptoms-sub-premium-12m", "$29.99", 29990000, "P1Y") + "]}";
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return Collections.singletonList(c.newInstance(json));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsThePlansPlayReturns() throws Exception {
        new PremiumDetailsListener(billing, PurchaseSubscriptionFragment2.instance)
                .onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), premiumOffers());
        ShadowLooper.idleMainLooper();
        assertEquals("$4.99", text(screen, R.id.price1m));
        assertEquals("$19.99", text(screen, R.id.price6m));
        assertEquals("$29.99", text(screen, R.id.price12m));
        assertEquals("$0.58", text(screen, R.id.weeklyPrice12m));
        assertEquals("Start now", text(screen, R.id.buyButton));

        screen.findViewById(R.id.offer1).performClick();
        assertTrue(screen.findViewById(R.id.offer1).isSelected());
        assertFalse(screen.findViewById(R.id.offer2).isSelected());
    }

    @Test
    public void billingUnavailableSaysPricesCannotBeLoaded() {
        new PremiumDetailsListener(billing, PurchaseSubscriptionFragment2.instance)
                .onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(3).build(), Collections.emptyList());
        ShadowLooper.idleMainLooper();
        assertEquals("Cannot connect to Google Play for prices.\n\nPlease try again later.", dialogMessage());
        assertEquals("-", text(screen, R.id.price6m));
    }

    @Test
    public void anAppStoreSubscriptionBlocksBuyingHere() {
        PurchaseSubscriptionFragment2.dismissScreen(false);
        SyncProduct appStore = new SyncProduct();
        appStore.setProductId("com.teldanex.mysymptoms.sub.premium");
        appStore.setStore("App Store");
        appStore.setState("Subscribed");
        billing.saveSubscription(appStore);

        LicenseManager.showPurchasePrompt(activity, EntitlementState.NOT_ENTITLED, "premium");
        ShadowLooper.idleMainLooper();
        assertEquals("Subscription Notice", EntitlementTest.latestDialogTitle());
    }
}
