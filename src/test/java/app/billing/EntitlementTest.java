package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.SyncProduct;
import app.screens.PurchaseSubscriptionFragment2;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The premium gates (diary search, custom symptoms, reminders, results, the More "Upgrade" row)
 * ask LicenseManager. Here Play Billing is unavailable, so only product records decide.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

    static final String PREMIUM = "com.teldanex.mysymptoms.sub.premium";
    MySymptomsActivity activity;

    /** The main screen with a user's database open, billing connected (to no Play Store). */
    static MySymptomsActivity startWithUserDatabase() {
        MySymptomsActivity activity = Robolectric.buildActivity(MySymptomsActivity.class).setup().get();
        EncryptedDbAdapter.getInstance().openOrCreate(RuntimeEnvironment.getApplication(), "billing_data.db", "secret");
        SessionManager.getInstance().notifyReady();
        MySymptomsApplication.getInstance().getSession().connect(activity);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Before
    public void start() {
        activity = startWithUserDatabase();
    }

    @After
    public void closeScreens() {
        PurchaseSubscriptionFragment2.instance = null;
        EncryptedDbAdapter.getInstance().close();
    }

    /** A record as the app stores a purchase, written by the test: the store cannot sell here. */
    static void saveProduct(String productId, String state, int expiresInDays, String token) {
        SyncProduct product = new SyncProduct();
        product.setProductId(productId);
        product.setDescription("Premium");
        product.setPeriod("1 month");
        product.setStore("Play Store");
        product.setState(state);
        product.setPurchaseToken(token);
        product.setPurchasedDate(new Date());
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, expiresInDays);
        product.setExpiresDate(cal.getTime());
        assertTrue(MySymptomsApplication.getInstance().getSession().saveSubscription(product));
    }

    static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void productRecordsOpenTheGates() {
        saveProduct(PREMIUM, "SUBSCRIPTION_STATE_ACTIVE", -1, "expired-token");
        assertFalse(LicenseManager.isPurchased(activity, "premium"));

        saveProduct("com.teldanex.mysymptoms.sub.freemium", "SUBSCRIPTION_STATE_ACTIVE", 365000, null);
        assertTrue(SubscriptionUtils.isFeatureUnlocked(activity, "diary"));
        assertFalse(LicenseManager.isEntitled(activity, "premium"));

        saveProduct(PREMIUM, "SUBSCRIPTION_STATE_ACTIVE", 30, "token-1");
        for (String feature : new String[] {"premium", "diaryPlus", "analysisV0", "analysisV1"}) {
            assertEquals(feature, EntitlementState.ENTITLED, LicenseManager.getEntitlement(feature));
        }
    }

    @Test
    public void onHoldLocksWithANoticeAndGracePeriodUnlocksWithOne() {
        saveProduct(PREMIUM, "SUBSCRIPTION_STATE_ON_HOLD", -3, "token-hold");
        EntitlementState state = LicenseManager.getLicenseState("analysisV1");
        assertFalse(LicenseManager.isEntitled(state));
        LicenseManager.handleLicenseState(activity, state, "analysisV1");
        ShadowLooper.idleMainLooper();
        assertEquals("Subscription on hold", latestDialogTitle());

        saveProduct(PREMIUM, "SUBSCRIPTION_STATE_IN_GRACE_PERIOD", -3, "token-grace");
        state = LicenseManager.getState("diaryPlus");
        assertEquals(EntitlementState.IN_GRACE, state);
        assertTrue(LicenseManager.isEntitled(state));
        LicenseManager.showGraceNotice(activity, state, "diaryPlus");
        ShadowLooper.idleMainLooper();
        assertEquals("Subscription payment problem", latestDialogTitle());
    }
}
