package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import app.model.SyncProduct;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.teldanex.mysymptoms.AppDriver;
import com.teldanex.mysymptoms.MoreTabTest;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * J42: billing in the background of the main screen. No Play Store answers here, so the app
 * stays unpaid; Play's callbacks are handed to BillingManager by the test as Play would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingBackgroundTest {

    /** A purchase as Play reports it, not yet acknowledged (test code only). */
    static Purchase purchase(String token) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA.0001").put("packageName", "com.teldanex.mysymptoms")
                .put("productId", EntitlementTest.PREMIUM).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false).toString(), "signature");
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A purchase Play reports is stored as the product record and opens the premium gate; an error shows its message. */
    @Test
    public void purchaseIsStoredAndOpensTheGate() throws Exception {
        MySymptomsActivity main = MoreTabTest.signedIn();
        BillingManager billing = MySymptomsApplication.getInstance().getBillingManager();
        assertFalse(billing.billingClient.isReady());
        MoreTabTest.showMore(main);
        assertTrue(AppDriver.texts(MoreTabTest.top(main).getView()).contains("Upgrade to Premium"));

        billing.onPurchasesUpdated(result(3), null);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString()
                .contains("Please ensure your payment details are correct"));
        error.dismiss();

        billing.onPurchasesUpdated(result(0), List.of(purchase("token-42")));
        SyncProduct stored = billing.findSubscription(EntitlementTest.PREMIUM);
        assertEquals("token-42", stored.getPurchaseToken());
        assertEquals("SUBSCRIPTION_STATE_ACTIVE", stored.getState());
        assertEquals("Play Store", stored.getStore());
        // no plan was chosen on this device: one week
        long days = (stored.getExpiresDate().getTime() - System.currentTimeMillis() + 3600000) / 86400000;
        assertEquals(7, days);
        assertTrue(LicenseManager.isEntitled(main, "premium"));
        main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_DIARY);
        AppDriver.idleUntil(() -> false, 300);
        MoreTabTest.showMore(main);
        assertFalse(AppDriver.texts(MoreTabTest.top(main).getView()).contains("Upgrade to Premium"));
        // Play is not connected: the acknowledgement is tried again 3 times, 20 s apart, then given up quietly
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LicenseManager.isEntitled(main, "premium"));
    }

    /** Play's service drops: the manager reconnects with a growing delay, three times, then reports it and stops. */
    @Test
    public void lostConnectionIsRetriedThreeTimes() throws Exception {
        MoreTabTest.signedIn();
        BillingManager billing = MySymptomsApplication.getInstance().getBillingManager();
        for (int i = 0; i < 4; i++) {
            billing.onBillingServiceDisconnected();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertTrue(logs("Crashlytics").contains("onBillingServiceDisconnected: won't reconnect!"));
        // nothing keeps reconnecting
        long calls = logs("BillingManager").stream().filter(m -> m.equals("onBillingServiceDisconnected")).count();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals(calls, logs("BillingManager").stream().filter(m -> m.equals("onBillingServiceDisconnected")).count());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
