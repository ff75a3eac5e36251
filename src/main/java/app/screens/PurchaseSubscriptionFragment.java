/*
 * Subscription offer screen, shared through one static instance. getInstance creates or reuses
 * that instance and records the host. onCreateView wires the buttons and three offer panels with
 * 6m preselected. onResume hides the action bar and checks entitlement, closing at once if the
 * feature is already unlocked or else querying the billing session. populateOffers fills each
 * panel with its price, weekly rate and offer details, plus the saving label, and purchaseSelected
 * launches the purchase for the selected panel's details. removeFragment and dismissInstance both
 * restore the system UI and clear the static instance.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import app.account.Refreshable;
import app.billing.BillingManager;
import app.billing.OfferListener;
import app.billing.SubscriptionUtils;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;
import onboarding.OnboardingFragment;

public class PurchaseSubscriptionFragment extends BaseFragment implements Refreshable, OfferListener {

    /**
     * The single shared instance. getInstance creates it, removeFragment and dismissInstance reset
     * it to null, and setInstance overwrites it directly.
     */
    public static PurchaseSubscriptionFragment instance = null;

    /**
     * The screen that opened this one. An OnboardingFragment host changes how the screen closes
     * and skips the other-store subscription check.
     */
    public androidx.fragment.app.Fragment host;
    /**
     * Offer details from the billing session, filled by populateOffers. purchaseSelected does
     * nothing until this holds at least three entries.
     */
    List subscriptionProducts;
    /**
     * The three offer panels. Each panel's tag carries the offer details that a purchase from that
     * panel uses.
     */
    RelativeLayout offer1m;
    RelativeLayout offer6m;
    RelativeLayout offer12m;
    private View rootView;

    final void dismiss() {
        removeFragment();
    }

    final void removeFragment() {
        // The application's appContext is cast to MySymptomsActivity, so it must hold that
        // activity when this runs.
        MySymptomsActivity activity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
        // Resets the system UI flags to 0 and shows the action bar again, undoing what onResume
        // hid.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.getSupportActionBar().show();

        // in onboarding the onboarding fragment moves on to its next page
        if (host instanceof OnboardingFragment) {
            OnboardingFragment host = (OnboardingFragment) this.host;
            host.nextPage();

            // otherwise this fragment is removed directly
        } else {
            androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
        // Both links are cleared last, so the next getInstance call builds a fresh fragment and no
        // stale host is kept.
        PurchaseSubscriptionFragment.instance = null;
        this.host = null;
    }

    public static void dismissInstance(boolean showSystemUi) {

        // Unlike removeFragment, this static route never advances an onboarding host and skips the
        // UI restore when showSystemUi is false. With no live instance it only does that restore.
        Activity activity = (Activity) MySymptomsApplication.getInstance().appContext;
        if(showSystemUi) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }

        if(PurchaseSubscriptionFragment.instance != null) {
            androidx.fragment.app.FragmentTransaction transaction = ((MySymptomsActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.remove(instance);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            transaction.commitAllowingStateLoss();
            PurchaseSubscriptionFragment.instance = null;
        }
    }

    public static final PurchaseSubscriptionFragment getInstance(androidx.fragment.app.Fragment host) {
        // Reuses any existing instance but always replaces its host with the caller's, so the most
        // recent caller decides how the screen closes.
        if (PurchaseSubscriptionFragment.instance == null) {
            PurchaseSubscriptionFragment.instance = new PurchaseSubscriptionFragment();
        }
        PurchaseSubscriptionFragment.instance.host = host;
        return PurchaseSubscriptionFragment.instance;
    }

    private void checkEntitlement() {

        // An already unlocked "diary" feature closes the screen at once. Otherwise this fragment
        // is passed to queryPremiumDetails as its listener.
        if (SubscriptionUtils.isFeatureUnlocked(getActivity(), "diary")) {
            removeFragment();

        } else {
            MySymptomsApplication.getInstance().getSession().queryPremiumDetails(this);
        }
    }

    final void purchaseSelected() {

        // Without at least three loaded offers, a tap is silently ignored.
        if (subscriptionProducts == null || subscriptionProducts.size() < 3) {
            return;
        }

        com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails productDetails = null;

        // The first selected panel in the order 1m, 6m, 12m supplies the offer.
        if (offer1m.isSelected()) {
            productDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) offer1m.getTag();

        } else if (offer6m.isSelected()) {
            productDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) offer6m.getTag();

        } else if (offer12m.isSelected()) {
            productDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) offer12m.getTag();
        }

        // A selected panel whose tag was never set, for example because its plan id matched
        // nothing in populateOffers, ends in this toast instead of a purchase.
        if (productDetails == null) {
            Toast.makeText(getActivity(), "Oops - something went wrong!", Toast.LENGTH_LONG).show();
            return;
        }

        MySymptomsApplication.getInstance().getSession().launchPurchaseFlow(productDetails, this);
    }

    public static void setInstance(PurchaseSubscriptionFragment fragment) {
        PurchaseSubscriptionFragment.instance = fragment;
    }

    private void showManageSubscriptionNotice() {
        showAlert("Subscription Notice", "You cannot manage your mySymptoms subscription from Google Play whilst you have an active subscription for mySymptoms on Apple's App Store.");
    }

    private void showAlert(String title, String message) {

        // The dialog is built on the application's appContext rather than getActivity().
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        dialogBuilder.setTitle(title);
        // The dialog cannot be cancelled by back or outside taps, and its OK button removes this
        // screen through PurchaseDismissListener, including after a successful purchase.
        dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("OK", new PurchaseDismissListener(this));
        dialogBuilder.create().show();
    }

    final void populateOffers() {

        TextView saving = (TextView) rootView.findViewById(R.id.saving_tv);
        TextView tryfree_tv = (TextView) rootView.findViewById(R.id.tryfree_tv);
        TextView buyButton = (Button) rootView.findViewById(R.id.buyButton);
        TextView offer1mTitle = (TextView) rootView.findViewById(R.id.price1m);
        TextView offer6mTitle = (TextView) rootView.findViewById(R.id.price6m);
        TextView offer12mTitle = (TextView) rootView.findViewById(R.id.price12m);
        TextView offer1mSubTitle = (TextView) rootView.findViewById(R.id.weeklyPrice1m);
        TextView offer6mSubTitle = (TextView) rootView.findViewById(R.id.weeklyPrice6m);
        TextView offer12mSubTitle = (TextView) rootView.findViewById(R.id.weeklyPrice12m);

        // A null list leaves every panel without prices or tags, and purchaseSelected then refuses
        // to act.
        subscriptionProducts = MySymptomsApplication.getInstance().getSession().getProductDetails("com.teldanex.mysymptoms.sub.premium");

        if (subscriptionProducts == null) {
            DialogUtils.showDialog(getActivity(), "Oops!", "Cannot connect to Google Play for prices.\n\nPlease try again later.");
            return;
        }

        // When a trial is available, the button text changes and, after pricing, the panel tags
        // are swapped to their trial offers.
        boolean offerAvailable = MySymptomsApplication.getInstance().getSession().hasTrialSubscription();

        if (offerAvailable) {
            buyButton.setText("Start 7-day free trial");
            tryfree_tv.setVisibility(View.VISIBLE);

        } else {
            buyButton.setText("Start now");
            tryfree_tv.setVisibility(View.GONE);
        }

        // Only the 1m and 6m weekly rates outlive the loop, because the saving label compares just
        // those two.
        float offer1mWeeklyRate = 0.0F;
        float offer6mWeeklyRate = 0.0F;

        for (int index = 0; index < subscriptionProducts.size(); ++index) {

            com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails productDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) subscriptionProducts.get(index);
            // Only the first pricing phase of each offer supplies the displayed price and the
            // weekly rate.
            com.android.billingclient.api.ProductDetails.PricingPhase price = (com.android.billingclient.api.ProductDetails.PricingPhase) productDetails.getPricingPhases().getPricingPhaseList().get(0);
            String priceAsString = price.getFormattedPrice();
            String currency_code = price.getPriceCurrencyCode();
            // price is given in micro-units
            float priceFloat = price.getPriceAmountMicros() / 1000000.0F;

            // The symbol comes from the store's currency code; a micro amount of 5990000 becomes
            // 5.99 above.
            Currency currency = Currency.getInstance(currency_code);
            String currency_symbol = currency.getSymbol();

            // Dashes in the base plan id become dots before comparison, so an id written with
            // dashes matches the dotted constants below; case is ignored.
            String productId = productDetails.getBasePlanId().replace("-", ".");

            if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.1m")) {
                offer1mTitle.setText(priceAsString);

                // Monthly price times 12 months over 52 weeks: 5.99 gives 71.88 / 52 = 1.38 per
                // week.
                offer1mWeeklyRate = priceFloat * 12.0F / 52.0F;
                // String.format uses the default locale, so the decimal separator follows the
                // device setting.
                String weeklyFormatted = String.format("%.2f", new Object[]{offer1mWeeklyRate});
                offer1mSubTitle.setText(currency_symbol + weeklyFormatted);

                offer1m.setTag(productDetails);


            } else if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.6m")) {
                offer6mTitle.setText(priceAsString);

                // A six-month price covers half a year, so times 2 over 52: 23.99 gives 47.98 / 52
                // = 0.92.
                offer6mWeeklyRate = priceFloat * 2.0F / 52.0F;
                String weeklyFormatted = String.format("%.2f", new Object[]{offer6mWeeklyRate});
                offer6mSubTitle.setText(currency_symbol + weeklyFormatted);

                offer6m.setTag(productDetails);


            } else if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.12m")) {
                offer12mTitle.setText(priceAsString);

                // Yearly price over 52 weeks: 39.99 gives 0.77.
                float offer12mWeeklyRate = priceFloat / 52.0F;
                String weeklyFormatted = String.format("%.2f", new Object[]{offer12mWeeklyRate});
                offer12mSubTitle.setText(currency_symbol + weeklyFormatted);

                offer12m.setTag(productDetails);


            } else {
                // An unrecognised plan id is reported and fills no panel.
                MySymptomsApplication.getInstance().reportError("PurchaseSubscriptionFragment: Unknown productId: " + productId + "  offerDetails: " + productDetails);
            }
        }

        // Saving is 1 minus the ratio of the 6m to the 1m weekly rate: 1 - 0.9227 / 1.3823 =
        // 0.3325, shown as "33%" in an English locale.
        if (offer1mWeeklyRate > 0.0F && offer6mWeeklyRate > 0.0F) {
            float discount = 1.0F - offer6mWeeklyRate / offer1mWeeklyRate;
            NumberFormat percentInstance = NumberFormat.getPercentInstance();
            String discount_string = percentInstance.format(discount);
            saving.setText(discount_string + " SAVING");

        } else {
            // If either rate is missing or zero, the label gets a padded placeholder with no
            // number.
            saving.setText("     SAVING     ");
        }


        // with a trial available, the offers point to their trial variants
        if (offerAvailable) {

            // This second pass runs after pricing, so a trial offer replaces the base plan in the
            // tag while the panel text keeps the base price. Entries with no offer id are skipped.
            for (int index = 0; index < subscriptionProducts.size(); ++index) {
                com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails productDetails = (com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails) subscriptionProducts.get(index);

                if (productDetails.getOfferId() != null) {
                    String offerToken = productDetails.getOfferId().replace("-", ".");

                    // The 1m trial id comes from BillingManager.trialProductId, while 6m and 12m
                    // use fixed ids.
                    if (offerToken.equalsIgnoreCase(BillingManager.trialProductId)) {
                        offer1m.setTag(productDetails);

                    } else if (offerToken.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.6m.trial7d")) {
                        offer6m.setTag(productDetails);

                    } else if (offerToken.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.12m.trial7d")) {
                        offer12m.setTag(productDetails);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the action bar and sets a system UI flag; removeFragment and dismissInstance undo
        // both.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(4);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The entitlement check is deferred through runWhenAuthReady and repeats on every resume.
        runWhenAuthReady(() -> checkEntitlement());
    }

    @Override
    public void refresh() {
        // The store's answer is shown by ReportRefresher on the UI thread.
        getActivity().runOnUiThread(new ReportRefresher(this));
    }

    public void showPurchaseSuccess() {
        showAlert("Purchase Successful",
                "Thanks for purchasing mySymptoms premium!\n\n" +
                        "Premium features are now unlocked.\n\n" +
                        "We hope you find it useful!");
    }

    @Override
    public void reload() {
        // A reload reports a completed purchase, and OK on that alert closes the screen.
        showPurchaseSuccess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this offer screen without options items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_purchase_subscription, container, false);

        trackScreen("SubscriptionsFragment");

        Button okButton = (Button) rootView.findViewById(R.id.buyButton);
        // This is the same button populateOffers relabels; its clicks go to RetryClickListener.
        okButton.setOnClickListener(new RetryClickListener(this));

        ImageButton cancelButton = (ImageButton) rootView.findViewById(R.id.closeButton);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // default to 6m package preselected;
        this.offer1m = (RelativeLayout) rootView.findViewById(R.id.offer1);
        this.offer6m = (RelativeLayout) rootView.findViewById(R.id.offer2);
        this.offer12m = (RelativeLayout) rootView.findViewById(R.id.offer3);

        this.offer1m.setSelected(false);
        this.offer6m.setSelected(true);
        this.offer12m.setSelected(false);

        // The other-store subscription is checked only outside onboarding. If the check throws, an
        // error report is shown and the check counts as false.
        if (!(this.host instanceof OnboardingFragment)) {
            Boolean hasOtherSubscription = Boolean.FALSE;

            try {
                hasOtherSubscription = MySymptomsApplication.getInstance().getSession().hasActiveAppStoreSubscription();


            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.reportError(getActivity(), "Subscription Error",
                        "Unfortunately there was an error in checking your subscription.\n\nPlease try restarting the app.\n\nIf the problem persists, please contact support below.",
                        "\n\nAPP EXCEPTION:\n\n" + e.toString()
                );
            }

            // With a subscription from the other store, the notice is shown and the method returns
            // before any panel listener is set, so the selection cannot change. OK on the notice
            // closes the screen.
            if (hasOtherSubscription) {
                showManageSubscriptionNotice();
                return rootView;
            }
        }

        offer1m.setOnClickListener(new SelectionClickListener(this));
        offer6m.setOnClickListener(new SelectionClickListener2(this));
        offer12m.setOnClickListener(new SingleSelectListener(this));

        return rootView;
    }
}
