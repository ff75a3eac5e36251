/*
 * Connects to Google Play Billing, loads the premium subscription offers and existing purchases,
 * launches the purchase flow, and turns completed purchases into SyncProduct records in the local
 * encrypted database. connect() builds the client and starts the connection. A successful
 * onBillingSetupFinished runs queryAllProducts. Purchase results arrive in onPurchasesUpdated,
 * which calls handlePurchase to save the entitlement and then acknowledge it. launchPurchaseFlow
 * stores the chosen plan in pendingSubscription so grantPremiumEntitlement can derive plan id,
 * period and expiry. connect() must come first, because it sets the activity and billingClient
 * that nearly every other method uses.
 */
package app.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import analysis.ProductDao;

import app.EncryptedDbAdapter;
import app.account.Refreshable;
import app.account.SessionManager;
import app.model.SyncProduct;
import app.model.UserSettings;
import app.ui.dialogs.DialogUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class BillingManager implements com.android.billingclient.api.BillingClientStateListener, com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Response codes for which handleQueryResult reschedules the purchase instead of reporting an
     * error. There are at most 3 retries, 20 seconds apart.
     */
    private static final int[] retryResponseCodes = new int[]{ -3, -1, 2, 6 };
    /**
     * Starting reconnect delay in milliseconds; restored after each successful setup and doubled
     * after each disconnect.
     */
    private static final long reconnectMilliseconds = 1000;
    public static final String trialProductId = "com.teldanex.mysymptoms.sub.premium.1m.trial7d";
    /**
     * elapsedRealtime of the last purchase click that got through the 3-second guard in
     * launchPurchaseFlow.
     */
    private long lastPurchaseClickTime = 0;
    /**
     * Reconnect attempts since the last connect(). It is reset only there, not on a successful
     * setup, so each connect() allows three reconnects in total.
     */
    private int disconnectCount;

    /**
     * Retry counter for handleQueryResult; handlePurchase sets it back to 0 before each
     * acknowledgement.
     */
    private int purchaseRetryCount;

    /**
     * Static, and reassigned by every constructor call; used to post delayed reconnects on the
     * main thread.
     */
    private static Handler mainHandler;
    List purchases = new ArrayList();
    /**
     * ProductDetails read by hasTrialSubscription, launchPurchaseFlow and getProductDetails. It is
     * a raw list, cast to List<ProductDetails> at each use, and stays empty until product details
     * are stored in it.
     */
    List productDetailsList = new ArrayList();
    public BillingClient billingClient;
    /**
     * Null until connect(); used for dialogs, runOnUiThread and launchBillingFlow.
     */
    public volatile Activity activity;
    private long reconnectDelayMs = reconnectMilliseconds;
    /**
     * Plan, price and period of the purchase in progress, set by launchPurchaseFlow or
     * setPendingSubscription. grantPremiumEntitlement reads it and then clears it.
     */
    private volatile PendingPurchase pendingSubscription = null;
    Refreshable purchaseCallback;
    /**
     * Cached DAO for subscription queries, rebuilt by ensureDatabase. saveSubscription does not
     * use it and creates its own.
     */
    private ProductDao subscriptionDatabase = null;
    /**
     * When true, hasTrialSubscription also accepts offers whose id contains "trial7d-test";
     * nothing in this class changes it.
     */
    private static boolean testMode = false;

    /**
     * Only prepares the main-thread handler; the billing client is built in connect().
     */
    public BillingManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Code 0 posts QuerySuccessRunnable to the UI thread. A retryable code with fewer than 3
     * retries reposts RetryPurchaseRunnable for the same purchase after 20 seconds. Anything else
     * posts QueryErrorRunnable. Example: code 6 on four calls in a row raises the count to 1, 2
     * and 3, and the fourth call shows the error.
     */
    final void handleQueryResult(BillingResult billingResult, Purchase purchase) {
        if (billingResult.getResponseCode() == 0) {
            activity.runOnUiThread(new QuerySuccessRunnable(this));
        } else
        {
            // Problem occurred with store, so retry
            if (Arrays.stream(retryResponseCodes).anyMatch(r -> hasResponseCode(billingResult, r)) && purchaseRetryCount < 3) {
                purchaseRetryCount++;
                new Handler(Looper.getMainLooper()).postDelayed(new RetryPurchaseRunnable(this, purchase), 20000);
            } else {
            activity.runOnUiThread(new QueryErrorRunnable(this, billingResult));
            }}

    }
    /**
     * Only purchases in state 1 (PURCHASED in the Play Billing library) go on;
     * grantLegacyEntitlement checks the state again.
     */
    final void handleLegacyPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            grantLegacyEntitlement(purchase);
        }
    }
    /**
     * Maps a setup response code to a dialog. Codes -1, 1, 2, 4, 7, 8 and 12 show nothing. Codes
     * -2 and 3 get specific advice, and 5, 6 and any other code get the restart message. The last
     * argument of reportError carries the raw code for the support report.
     */
    final void showSetupError(BillingResult setupError) {
        switch (setupError.getResponseCode()) {
            case -2:
                DialogUtils.reportError(activity, "Store Error", "Unfortunately there was an error connecting to Play Store.\n\n"
                        + "Please update the Play Store app on your device and restart the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nPL BM response code: " + setupError.getResponseCode());
                break;
            case -1:
            case 1:
            case 2:
            case 7:
            case 8:
            case 12:
                // Ignore these errors
                break;
            case 4:
                break;
            case 6:
                DialogUtils.reportError(activity, "Store Error", "Unfortunately there was an error connecting to Play Store.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nPL BM response code: " + setupError.getResponseCode());
                break;
            case 3:
                DialogUtils.reportError(activity, "Store Error", "Unfortunately there was an error connecting to Play Store.\n\n"
                        + "Please ensure you have setup and account in Play Store, and that the Play Store app is up to date.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nPL BM response code: " + setupError.getResponseCode());
                break;
            case 5:
                DialogUtils.reportError(activity, "Store Error", "Unfortunately there was an error connecting to Play Store.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nPL BM response code: " + setupError.getResponseCode());
                break;
            default:
                DialogUtils.reportError(activity, "Store Error", "Unfortunately there was an error connecting to Play Store.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nPL BM response code: " + setupError.getResponseCode());
        }
    }

    /**
     * The entitlement is saved before acknowledging, so the local record exists even if the
     * acknowledgement fails. Already-acknowledged purchases, such as those returned again by a
     * purchases query, are saved but not acknowledged twice.
     */
    final void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == 1) {
            grantPremiumEntitlement(purchase);
            if (!purchase.isAcknowledged()) {
                purchaseRetryCount = 0;
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Acknowledges by purchase token; the outcome goes to AcknowledgeListener, which also receives
     * the purchase. Play Billing refunds purchases that stay unacknowledged.
     */
    final void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgeListener listener = new AcknowledgeListener(this, purchase);
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Code 1 (the user cancelled the flow) is silent. Every other code shows a Purchase Error
     * dialog, with advice chosen by code and the raw code appended for support.
     */
    private void showPurchaseError(BillingResult billingResult) {
        switch (billingResult.getResponseCode()) {
            case -2:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please update the Play Store app on your device and restart the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 2:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "The connection to Play Store was lost.\n\n"
                        + "Please try again when you have a reliable web connection.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case -1:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "The connection to Play Store was lost.\n\n"
                        + "Please try again when you have a reliable web connection.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 6:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case -3:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 3:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please ensure your payment details are correct and haven't expired, and that the Play Store app is up to date.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 4:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "We're sorry, but this item is not available.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 7:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "You already own this item and cannot purchase it again.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 8:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 5:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());
                break;
            case 1:
                break;
            default:
                DialogUtils.reportError(activity, "Purchase Error", "Unfortunately there was an error processing your subscription purchase.\n\n"
                        + "Please try restarting the app.\n\n"
                        + "If the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\nBM response code: " + billingResult.getResponseCode());

        }
    }

    /**
     * The breadcrumb log is followed by a recorded exception so that Crashlytics sends the message
     * with a report. The message is then shown on the UI thread, which needs a non-null activity.
     */
    final void logError(String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("BillingManager: error: " + message);
        crashlytics.recordException(new Exception("BillingManager"));
        activity.runOnUiThread(new ReportErrorRunnable(this, message));
    }


    /**
     * Rebuilds the DAO when there is none or when ProductDao's shared database has been closed, so
     * queries never run on a closed handle.
     */
    private void ensureDatabase() {
        if (subscriptionDatabase == null || !ProductDao.getDatabase().isOpen()) {
            subscriptionDatabase = new ProductDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        }
    }

    /**
     * Argument order is swapped relative to SubscriptionUtils.hasProductId so it reads naturally
     * inside the stream filter in findSubscription.
     */
    private static boolean matchesProductId(String productId, SyncProduct product) {
        return SubscriptionUtils.hasProductId(product, productId);
    }

    private static boolean hasResponseCode(BillingResult billingResult, int responseCode) {
        return responseCode == billingResult.getResponseCode();
    }

    private void startConnection() {
        billingClient.startConnection(this);
    }

    /**
     * Plain OK dialog on the current activity; MessageDismissListener handles the button.
     */
    private void showMessage(String message) {
        MessageDismissListener listener = new MessageDismissListener(this);
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("OK", listener).show();
    }

    /**
     * Static, so it works without a connected client. It saves through the session's
     * saveSubscription, not through this class's token/id lookup.
     */
    public static void saveFreemiumSubscription() {
        SyncProduct subscription = new SyncProduct();
        subscription.setProductId("com.teldanex.mysymptoms.sub.freemium");
        subscription.setPlanId("com.teldanex.mysymptoms.sub.freemium");
        subscription.setDescription("Free version");
        subscription.setPeriod("Unlimited");
        subscription.setCancelled(false);
        subscription.setStore("Play Store");
        subscription.setPurchaseToken(null);
        subscription.setState("SUBSCRIPTION_STATE_ACTIVE");
        subscription.setPurchasedDate(new Date());
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // A date 1000 years ahead acts as no expiry while keeping a non-null date, so "expiresdate
        // > now" checks treat the record as active.
        cal.add(Calendar.YEAR, 1000);
        subscription.setExpiresDate(cal.getTime());
        MySymptomsApplication.getInstance().getSession().saveSubscription(subscription);
    }

    /**
     * Of the legacy purchases, only those containing "lite_premium" produce a record; the other
     * fields set before the check are discarded. The record has no token, so saveSubscription
     * looks it up by product id, and repeated purchase queries do not insert duplicates.
     */
    private void grantLegacyEntitlement(Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
            SyncProduct subscription = new SyncProduct();
            subscription.setCancelled(false);
            subscription.setPlanId(null);
            subscription.setPurchaseToken(null);
            subscription.setDescription("Premium");
            subscription.setExpiresDate(null);
            subscription.setPurchasedDate(null);
            subscription.setStore("Play Store");
            subscription.setPeriod("N/A");
            subscription.setState("SUBSCRIPTION_STATE_ACTIVE");

            if (purchase.getProducts().contains("lite_premium")) {
                subscription.setProductId("com.teldanex.mysymptoms.paid.legacy");
                subscription.setDescription("Paid (legacy - no expiry)");
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                cal.add(Calendar.YEAR, 1000);
                subscription.setExpiresDate(cal.getTime());
                subscription.setPurchasedDate(new Date(purchase.getPurchaseTime()));
                subscription.setPeriod("Unlimited");
                saveSubscription(subscription);

                // Cloud sync runs only when sync is enabled and the user has opted in to data
                // sharing.
                if (SyncCloudWorker.isSyncEnabled() && currentUser.dataOptedIn) {
                    MySymptomsApplication.getInstance().syncIfNeeded(true);
                }
            }
        }
    }

    /**
     * Returns without saving when no user is signed in. It uses the first product id of the
     * purchase. Plan details come from pendingSubscription when launchPurchaseFlow set it;
     * otherwise a one-week expiry is assumed.
     */
    private void grantPremiumEntitlement(Purchase purchase) {
        UserSettings currentUser = SessionManager.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        if (purchase.getPurchaseState() == 1) {
            SyncProduct subscription = new SyncProduct();
            subscription.setCancelled(false);
            subscription.setPlanId(null);
            subscription.setPurchaseToken(null);
            subscription.setDescription("Premium");
            subscription.setStore("Play Store");
            subscription.setPeriod("N/A");
            subscription.setState("SUBSCRIPTION_STATE_ACTIVE");
            subscription.setProductId(purchase.getProducts().get(0));

            if (pendingSubscription != null && pendingSubscription.getPlanId() != null) {
                // Stored plan ids use dots: a base plan "premium-1m" is saved as "premium.1m".
                subscription.setPlanId(pendingSubscription.getPlanId().replace("-","."));
                // Zero micros in the first pricing phase means that phase is free, so the record
                // is labelled as a free trial.
                if (pendingSubscription.getPriceMicros() == 0) {
                    subscription.setDescription("Premium (free trial)");
                }
                subscription.setPeriod(formatPeriod(pendingSubscription.getSubscriptionPeriod()));

                float periodMonths = periodToMonths(pendingSubscription.getSubscriptionPeriod());
                // Expiry counts from the purchase time. Example: P6M gives 6.0 months, so a
                // purchase at time T expires at T plus 6 calendar months.
                subscription.setExpiresDate(computeExpiry(purchase.getPurchaseTime(), periodMonths));

                // Cleared so that a later purchase, for example one restored by a query, does not
                // reuse this plan's details.
                pendingSubscription = null;
            } else {
                // No pending plan info, assume 1 week
                Calendar cal = Calendar.getInstance();
                // This fallback counts from now rather than from the purchase time.
                cal.setTimeInMillis(new Date().getTime());
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                subscription.setExpiresDate(cal.getTime());
            }

            // The token is set after both branches, so saveSubscription finds repeats of this
            // purchase by token rather than by product id.
            subscription.setPurchaseToken(purchase.getPurchaseToken());
            subscription.setPurchasedDate(new Date(purchase.getPurchaseTime()));
            saveSubscription(subscription);

            if (SyncCloudWorker.isSyncEnabled() && currentUser.dataOptedIn) {
                MySymptomsApplication.getInstance().syncIfNeeded(true);
            }
        }
    }

    /**
     * -1 means no expiry and returns null. Below one month, the months are converted to weeks as
     * months × 4, truncated. Otherwise whole months are added and any fraction is dropped.
     * Examples: 0.5 gives 2 weeks, 12 gives 12 months, and 1.5 gives 1 month.
     */
    public static Date computeExpiry(Long purchaseDate, float purchasePeriodMonths) {
        Date expiryDate = null;

        if (purchasePeriodMonths == -1.0f) {
            // No expiry
            expiryDate = null;
        } else if (purchasePeriodMonths < 1.0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(purchaseDate);
            cal.add(Calendar.WEEK_OF_YEAR, (int) (purchasePeriodMonths * 4.0f));
            expiryDate = cal.getTime();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(purchaseDate);
            cal.add(Calendar.MONTH, (int) purchasePeriodMonths);
            expiryDate = cal.getTime();
        }

        return expiryDate;
    }

    private boolean hasActiveSubscription(String productId) {
        // Single quotes are doubled so the id stays one SQL string literal, and String.valueOf
        // turns a null id into the text "null". The expiry must be later than the current epoch
        // milliseconds.
        String sql = "id = '" + String.valueOf(productId).replace("'", "''") + "' AND expiresdate > " + new Date().getTime();
        ensureDatabase();
        ArrayList<SyncProduct> actives = subscriptionDatabase.findWhere(sql);
        return actives.size() > 0;
    }

    /**
     * Looks up by purchase token when there is one, otherwise by product id. A new record gets
     * sync metadata and is inserted, and it counts as saved when the insert id is not -1. An
     * existing record is changed only if it is on hold: it is reactivated with expiry one month
     * from now. Any other duplicate is left alone, and the method returns false.
     */
    public boolean saveSubscription(SyncProduct subscription) {
        ProductDao subscriptionDatabase = new ProductDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        boolean saved = false;
        ArrayList<SyncProduct> existings;
        String value;
        if (subscription.getPurchaseToken() != null) {
            value = "purchasetoken = '" + subscription.getPurchaseToken().replace("'", "''") + "'";
        } else {
            value = "id = '" + String.valueOf(subscription.getProductId()).replace("'", "''") + "'";
        }
        existings = subscriptionDatabase.findWhere(value);
        if (existings.size() == 0) {
            // The new record takes its sequence from the current user repository's id, and a
            // random UUID identifies it.
            subscription.sequence = SessionManager.createUserRepository().id;
            subscription.uuid = UUID.randomUUID().toString();
            subscription.lastModified = new Date();
            subscription.syncStatus = 0;
            long id = subscriptionDatabase.insertInTransaction(subscription);
            if (id != -1) {
                saved = true;
            }
        } else {
            SyncProduct existing = existings.get(0);
            if (existing.getState().equalsIgnoreCase("SUBSCRIPTION_STATE_ON_HOLD")) {
                existing.setState("SUBSCRIPTION_STATE_ACTIVE");
                // Reactivation counts one month from now, not from the original purchase.
                existing.setExpiresDate(computeExpiry(new Date().getTime(), 1.0f));
                existing.lastModified = new Date();
                saved = subscriptionDatabase.saveInTransaction(existing, false);
            }
        }
        return saved;
    }

    /**
     * Turns the four ISO 8601 billing periods Play uses here into readable text. Any other string
     * is returned unchanged, and null would throw.
     */
    private String formatPeriod(String subPeriod) {
        if (subPeriod.equalsIgnoreCase("P1W")) {
            subPeriod = "1 week";
        } else if (subPeriod.equalsIgnoreCase("P1M")) {
            subPeriod = "1 month";
        } else if (subPeriod.equalsIgnoreCase("P6M")) {
            subPeriod = "6 months";
        } else if (subPeriod.equalsIgnoreCase("P1Y")) {
            subPeriod = "1 year";
        }
        return subPeriod;
    }

    /**
     * P1W maps to 0.24, and P1M, P6M and P1Y map to 1, 6 and 12 months. Any other period gives 0.
     * computeExpiry turns this value into an expiry date.
     */
    private float periodToMonths(String subPeriod) {
        float periodMonths = 0.0f;
        if (subPeriod.equalsIgnoreCase("P1W")) {
            periodMonths = 0.24f;
        } else if (subPeriod.equalsIgnoreCase("P1M")) {
            periodMonths = 1.0f;
        } else if (subPeriod.equalsIgnoreCase("P6M")) {
            periodMonths = 6.0f;
        } else if (subPeriod.equalsIgnoreCase("P1Y")) {
            periodMonths = 12.0f;
        }
        return periodMonths;
    }

    /**
     * Matches on state only, not on expiry date. It includes canceled, on-hold and revoked states,
     * and the state names of both stores. Results are ordered by expiresdate ascending, so the
     * soonest expiry comes first.
     */
    public ArrayList getActiveSubscriptions() {
        ensureDatabase();
        ArrayList<SyncProduct> actives = subscriptionDatabase
                .queryWhere("state = 'SUBSCRIPTION_STATE_ACTIVE'"
                                + "OR state = 'SUBSCRIPTION_STATE_IN_GRACE_PERIOD'"
                                + "OR state = 'SUBSCRIPTION_STATE_CANCELED'"
                                + "OR state = 'SUBSCRIPTION_STATE_ON_HOLD'"
                                + "OR state = 'Subscribed'"
                                + "OR state = 'GracePeriod'"
                                + "OR state = 'Revoked'"
                                + "OR state = 'BillingRetryPeriod'"
                                + "OR state = 'Subscribed'"
                                + "OR state = 'GracePeriod'"
                                + "OR state = 'Revoked'"
                                + "OR state = 'BillingRetryPeriod'"
                        , "expiresdate ASC");
        Log.d("BillingManager", "getActiveProduct count = " + actives.size());
        return actives;
    }

    public ArrayList getAllSubscriptions() {
        ensureDatabase();
        ArrayList<SyncProduct> all = subscriptionDatabase
                .findAll();
        // Uses SyncProduct's own natural ordering.
        Collections.sort(all);
        return all;
    }

    /**
     * True as soon as any record from the "App Store" store is found that is neither the legacy
     * paid product nor in state "Expired". Records from other stores are ignored.
     */
    public Boolean hasActiveAppStoreSubscription() {
        Boolean hasActive = false;
        ArrayList<SyncProduct> all = getAllSubscriptions();
        for (SyncProduct product : all) {
            String store = product.getStore();
            if (store.equalsIgnoreCase("App Store")
                    && !product.getProductId().equalsIgnoreCase("com.teldanex.mysymptoms.paid.legacy")
                    && !product.getState().equalsIgnoreCase("Expired")) {
                hasActive = true;
                break;
            }
        }
        return hasActive;
    }

    /**
     * Scans the loaded offers for an offer id containing "trial7d"; outside test mode, ids
     * containing "trial7d-test" are skipped. The break leaves only the inner loop, but hasTrial
     * stays true. With no product details loaded the answer is false.
     */
    public boolean hasTrialSubscription() {
        boolean hasTrial = false;
        for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
            for (ProductDetails.SubscriptionOfferDetails offerDetails : (List<ProductDetails.SubscriptionOfferDetails>) productDetails.getSubscriptionOfferDetails()) {
                if (testMode) {
                    if (offerDetails.getOfferId() != null && offerDetails.getOfferId().contains("trial7d")) {
                        hasTrial = true;
                        break;
                    }
                }
                else if (offerDetails.getOfferId() != null && offerDetails.getOfferId().contains("trial7d") && !offerDetails.getOfferId().contains("trial7d-test")) {
                    hasTrial = true;
                    break;
                }
            }
            }
            return hasTrial;
        }

    /**
     * If a record for the offer id is still active, a message is shown and nothing is launched.
     * Otherwise the plan is recorded before launching, because grantPremiumEntitlement reads it
     * when the result reaches onPurchasesUpdated. The method then finds the ProductDetails that
     * has an offer with the same base plan id and launches the flow with the selected offer's
     * token.
     */
    public void launchPurchaseFlow(ProductDetails.SubscriptionOfferDetails selectedOffer, Refreshable callback) {

        if (hasActiveSubscription(selectedOffer.getOfferId())) {
            Log.i("Billing", "Subscription ALREADY EXISTS");
            showMessage("Purchase declined - you're already subscribed!");
        } else {
            pendingSubscription = new PendingPurchase();
            pendingSubscription.setPlanId(selectedOffer.getBasePlanId());

            // Only the first pricing phase is kept; for an offer with a free or introductory
            // phase, that phase comes before the recurring price.
            ProductDetails.PricingPhase pricingPhase = selectedOffer.getPricingPhases().getPricingPhaseList().get(0);
            pendingSubscription.setPriceMicros(pricingPhase.getPriceAmountMicros());
            pendingSubscription.setSubscriptionPeriod(pricingPhase.getBillingPeriod());
            purchaseCallback = callback;
            // Ignore repeated clicks within 3 seconds
            if (SystemClock.elapsedRealtime() - lastPurchaseClickTime < 3000) {
                Log.d("BillingManager", "Purchase click cancelled");
                return;
            }
            // Updated only when a click passes, so a run of fast clicks is measured from the first
            // accepted one.
            lastPurchaseClickTime = SystemClock.elapsedRealtime();

            // Stays null when productDetailsList holds no offer with this base plan id, for
            // example before the details have loaded.
            ProductDetails selectedProductDetails = null;
            for (ProductDetails productDetails : (List<ProductDetails>)
                    productDetailsList) {
                for (ProductDetails.SubscriptionOfferDetails offerDetails : (List<ProductDetails.SubscriptionOfferDetails>) productDetails.getSubscriptionOfferDetails()) {
                    if (offerDetails.getBasePlanId() != null && selectedOffer.getBasePlanId() != null &&
                            offerDetails.getBasePlanId().equalsIgnoreCase(selectedOffer.getBasePlanId())) {
                        selectedProductDetails = productDetails;
                        break;
                    }
                }
            }

            BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(selectedProductDetails).setOfferToken(
                            selectedOffer.getOfferToken());

            List productDetailsParamsList = List.of(
                    productBuilder.build()
            );

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);
                // Every purchase carries the same fixed account identifier string.
                builder.setObfuscatedAccountId("production");
            BillingFlowParams billingFlowParams = builder.build();

            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    public void setPendingSubscription(PendingPurchase pendingSub) {
        pendingSubscription = pendingSub;
    }

    public PendingPurchase getPendingSubscription() {
        return pendingSubscription;
    }

    /**
     * Builds a fresh client on every call and resets the reconnect budget. The library requires
     * enablePendingPurchases, and setListener routes purchase results to onPurchasesUpdated.
     */
    public void connect(Activity activity) {
        this.activity = activity;
        disconnectCount = 0;
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // A 0 code with a non-null list is needed before each purchase is handled; every other
        // result goes to showPurchaseError.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);

            }
        } else {
            showPurchaseError(billingResult);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Non-zero setup results are not handled here.
        if (billingResult.getResponseCode() == 0) {
            reconnectDelayMs = reconnectMilliseconds;
            queryAllProducts();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

        Log.e("BillingManager", "onBillingServiceDisconnected");
        // Delays grow 1 s, 2 s, 4 s over the three allowed attempts, capped at 15 minutes. After
        // that the disconnect is only reported to Crashlytics, and the client stays disconnected
        // until connect() is called again.
        if (disconnectCount < 3) {
            disconnectCount++;
            mainHandler.postDelayed(this::startConnection, reconnectDelayMs);
            reconnectDelayMs = Math.min(reconnectDelayMs * 2, 15 * 60 * 1000L);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("onBillingServiceDisconnected: won't reconnect!");
                crashlytics.recordException(new Exception("Billing"));
        }
    }

    /**
     * Does nothing unless the client is ready. It requests one subscription product;
     * PremiumDetailsListener receives the result along with offerListener, which may be null.
     */
    public void queryPremiumDetails(OfferListener offerListener) {
        if (billingClient.isReady()) {
            QueryProductDetailsParams.Builder builderQuerySkuDetails = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            List.of(QueryProductDetailsParams.Product.newBuilder().setProductId("com.teldanex.mysymptoms.sub.premium").setProductType("subs").build())
                    );

            QueryProductDetailsParams queryProductDetailsParams = builderQuerySkuDetails.build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new PremiumDetailsListener(this, offerListener));
        }
    }

    /**
     * Starts three independent async queries: premium offers, owned in-app (legacy) purchases and
     * owned subscriptions. Their listeners may run in any order.
     */
    public void queryAllProducts() {
        queryPremiumDetails(null);
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(params, new InAppDetailsListener(this));

        QueryPurchasesParams subParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(subParams, new SubsDetailsListener(this));
    }

    /**
     * Keeps the records matching the id, sorted by expiry newest first, and returns the one that
     * expires last, or null if none match.
     */
    public SyncProduct findSubscription(String premiumProductId) {
        List<SyncProduct> subs = (List<SyncProduct>) getAllSubscriptions()
                .stream()
                .filter(s -> matchesProductId(premiumProductId, (SyncProduct) s))
                .sorted(Comparator.comparing(SyncProduct::getExpiresDate).reversed())
                .collect(Collectors.toList());
        if (subs.size() > 0) {
            return subs.get(0);
        } else {
            return null;
        }

    }

    /**
     * Case-insensitive match on the product id. Returns that product's offers, or null when no
     * match is loaded.
     */
    public List getProductDetails(String productId) {
        for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
            if (productId.equalsIgnoreCase(productDetails.getProductId())) {
                return productDetails.getSubscriptionOfferDetails();
            }
        }
        return null;
    }
}
