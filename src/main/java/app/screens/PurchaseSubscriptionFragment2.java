/*
 * Shows the premium subscription paywall: three offer tiles, a buy button and an optional close
 * button, presented fullscreen with the action bar hidden. One shared static instance is handed
 * out by newInstance and cleared by dismissScreen, which can also restore the system bars. On
 * resume, once auth is ready, it asks the session for premium details with itself as the
 * OfferListener. populateOffers fills prices, weekly figures and the saving badge, and tags each
 * tile with its Play billing offer. purchaseSelectedOffer reads the selected tile's tag to start
 * the purchase flow, and reload reports success through the callbacks and a dialog.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.account.Refreshable;
import app.billing.BillingManager;
import app.billing.OfferListener;
import app.billing.PurchaseCallbacks;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;

import com.android.billingclient.api.ProductDetails;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public class PurchaseSubscriptionFragment2 extends BaseFragment implements Refreshable, OfferListener {

    /**
     * Kept for populateOffers, which looks up its price views here, so that method must run after
     * onCreateView; before then this is null.
     */
    private View rootView;

    /**
     * Filled by populateOffers from the session; purchaseSelectedOffer does nothing while it is
     * null or holds fewer than three entries.
     */
    List offerDetails;
    /**
     * Tiles for the 1-month, 6-month and 12-month plans in that order; populateOffers stores each
     * plan's SubscriptionOfferDetails in the tile's tag and the selected flag marks the user's
     * choice.
     */
    RelativeLayout offer1Layout;
    RelativeLayout offer2Layout;
    RelativeLayout offer3Layout;

    //Singleton instance for this screen
    public static PurchaseSubscriptionFragment2 instance;

    /**
     * Creates the fragment only when no instance exists, and replaces its callbacks on every call,
     * so the latest caller is the one notified after a purchase.
     */
    public static final PurchaseSubscriptionFragment2 newInstance(PurchaseCallbacks purchaseCallbacks) {

        if(instance == null) {
            instance = new PurchaseSubscriptionFragment2();
        }
        instance.purchaseCallbacks = purchaseCallbacks;
        return instance;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created; a later change
     * shows only once the view is rebuilt.
     */
    public boolean showCloseButton = true;

    void closeScreen() {
        dismissScreen(true);
    }

    /**
     * Static, so the paywall can be closed without a reference to it; it works on the activity
     * stored as the application's context and on the shared instance.
     */
    public static void dismissScreen(boolean animate) {

        MySymptomsActivity mainActivity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;

        // With true, undoes what onResume did by showing the status bar and action bar again; with
        // false the bars are left as they are.
        if(animate) {
            mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mainActivity.getSupportActionBar().show();
        }

        // Removal happens only when an instance exists; clearing it afterwards makes the next
        // newInstance build a fresh fragment instead of returning the removed one.
        if(instance != null) {

            FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();

            fragmentTransaction.remove(instance);
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, at the risk of the change being lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

            //Mark screen as unused
            instance = null;
        }
    }

    private PurchaseCallbacks purchaseCallbacks;
    /**
     * Passes this fragment as the OfferListener, so the session can call back into it with premium
     * details.
     */
    private void registerPurchaseListener() {
        MySymptomsApplication.getInstance().getSession().queryPremiumDetails(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Checks the 1-month, 6-month, then 12-month tile, so the first selected one wins; its tag is
     * the offer that gets bought.
     */
    final void purchaseSelectedOffer() {

        // Before populateOffers has loaded at least three offers, a buy press is ignored without
        // any message.
        if(offerDetails == null || offerDetails.size() < 3) {
            return;
        }

        ProductDetails.SubscriptionOfferDetails selectedOffer = null;
        if(offer1Layout.isSelected()) {
            selectedOffer = (ProductDetails.SubscriptionOfferDetails) offer1Layout.getTag();
        } else if(offer2Layout.isSelected()) {
            selectedOffer = (ProductDetails.SubscriptionOfferDetails) offer2Layout.getTag();
        } else if(offer3Layout.isSelected()) {
            selectedOffer = (ProductDetails.SubscriptionOfferDetails) offer3Layout.getTag();
        }

        // Null when no tile is selected or the selected tile never got a tag, e.g. its plan was
        // missing from the loaded offers.
        if(selectedOffer == null) {
            Toast.makeText((Activity) MySymptomsApplication.getInstance().appContext, "Oops - something went wrong!", Toast.LENGTH_LONG).show();
        } else {
            // This fragment is passed along as the listener for the purchase result.
            MySymptomsApplication.getInstance().getSession().launchPurchaseFlow(selectedOffer, this);
        }
    }

    // ********************************************
    // OFFERS - OfferListener
    // ********************************************

    @Override
    public void refresh() {
        // Posts PostUpgradeRunnable to the UI thread, so it runs there whatever thread calls
        // refresh.
        getActivity().runOnUiThread(new PostUpgradeRunnable(this));
    }

    /**
     * Notifies the callbacks first, when any were given, then shows the confirmation dialog.
     */
    public void showPurchaseSuccess() {

        if(purchaseCallbacks != null) {
            purchaseCallbacks.onPurchased();
        }
        showDialog("Purchase Successful", "Thanks for purchasing mySymptoms premium!\n\nPremium features are now unlocked in this app.\n\nWe hope you find it useful!");
    }

    private void showManageSubscriptionNotice() {
        showDialog("Subscription Notice", "You cannot manage your mySymptoms subscription from Google Play whilst you have an active subscription for mySymptoms on Apple's App Store.");
    }

    /**
     * Built on the application's stored context, the activity here; setCancelable(false) means
     * back presses and outside taps don't close it, only the OK button handled by
     * CancelDialogListener.
     */
    private void showDialog(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new CancelDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The reload callback is treated as a completed purchase.
     */
    @Override
    public void reload() {
        showPurchaseSuccess();
    }

    // ********** END OfferListener **********


    @Override
    public void onResume() {
        super.onResume();

        //Hide status bar
        Activity act = (Activity) MySymptomsApplication.getInstance().appContext;
        // Goes fullscreen and hides the action bar on every resume; dismissScreen(true) reverses
        // both.
        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ((AppCompatActivity) act).getSupportActionBar().hide();

        // The premium query waits in runWhenAuthReady until auth is ready, and is issued again on
        // each resume.
        runWhenAuthReady(() -> registerPurchaseListener());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item, so the paywall shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_purchase_subscription_vertical, container, false);

        trackScreen("PurchaseSubscriptionVerticalFragment");

        // **************************
        // BUY BUTTON
        // **************************

        Button buyButton = (Button) rootView.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new UpgradeButtonListenerR(this));

        // **************************
        // CLOSE BUTTON
        // **************************

        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new UpgradeButtonListenerN(this));
        // GONE also removes the button's space from the layout, not only its image.
        if(showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        // **************************
        // OFFERS
        // **************************

        offer1Layout = (RelativeLayout) rootView.findViewById(R.id.offer1);
        offer2Layout = (RelativeLayout) rootView.findViewById(R.id.offer2);
        offer3Layout = (RelativeLayout) rootView.findViewById(R.id.offer3);

        offer1Layout.setSelected(false);
        // The 6-month tile starts selected, so pressing buy without choosing buys that plan.
        offer2Layout.setSelected(true);
        offer3Layout.setSelected(false);

        // Defaults to false, so if the check throws, the error is reported and the offers stay
        // usable.
        Boolean appStoreSubscribed = false;
        try {
            appStoreSubscribed = MySymptomsApplication.getInstance().getSession().hasActiveAppStoreSubscription();
        } catch (Exception e) {
         e.printStackTrace();
         DialogUtils.reportError(getActivity(),
                 "Subscription Error",
                 "Unfortunately there was an error in checking your subscription.\n\nPlease try restarting the app.\n\nIf the problem persists, please contact support below.",
                 "\n\nAPP EXCEPTION:\n\n" + e.toString());
        }

        // With an active App Store subscription the notice is shown and the tiles get no click
        // listeners, so the selection stays on the 6-month default.
        if(appStoreSubscribed) {
            showManageSubscriptionNotice();
            return rootView;
        }

        offer1Layout.setOnClickListener(new UpgradeSelectListenerF(this));
        offer2Layout.setOnClickListener(new UpgradeSelectListenerG(this));
        offer3Layout.setOnClickListener(new UpgradeSelectListenerH(this));

        return rootView;
    }

    /**
     * Reads its views from rootView, so it must run after onCreateView.
     */
    final void populateOffers() {

        TextView saving_tv = (TextView) rootView.findViewById(R.id.saving_tv);
        TextView tryfree_tv = (TextView) rootView.findViewById(R.id.tryfree_tv);

        TextView buyButton = (Button) rootView.findViewById(R.id.buyButton);
        TextView price1m = (TextView) rootView.findViewById(R.id.price1m);
        TextView price6m = (TextView) rootView.findViewById(R.id.price6m);
        TextView price12m = (TextView) rootView.findViewById(R.id.price12m);
        TextView weekly1m = (TextView) rootView.findViewById(R.id.weeklyPrice1m);
        TextView weekly6m = (TextView) rootView.findViewById(R.id.weeklyPrice6m);
        TextView weekly12m = (TextView) rootView.findViewById(R.id.weeklyPrice12m);

        // A null result means no product details are available: only a dialog is shown and the
        // tiles keep no tags.
        offerDetails = MySymptomsApplication.getInstance().getSession().getProductDetails("com.teldanex.mysymptoms.sub.premium");

        if(offerDetails == null) {

            String msgTxt = "Cannot connect to Google Play for prices.\n\nPlease try again later.";
            DialogUtils.showDialog(getActivity(),"Oops!", msgTxt);

        } else {

            // Decides both the buy label and, through the trial pass at the end, which offers end
            // up on the tiles.
            boolean trialAvailable = MySymptomsApplication.getInstance().getSession().hasTrialSubscription();

            if(trialAvailable) {
                buyButton.setText("Start 7-day free trial");
                tryfree_tv.setVisibility(View.VISIBLE);
            } else {
                buyButton.setText("Start now");
                tryfree_tv.setVisibility(View.GONE);
            }

            // These stay 0 unless both the 1-month and 6-month plans are found, which leaves the
            // saving badge without a percentage.
            float price1m_perWeek = 0;
            float price6m_perWeek = 0;

            //Loop over list of offers we got from Google Play.
            for(int i = 0; i < offerDetails.size(); i++) {

                ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) offerDetails.get(i);

                // Only the first pricing phase of each offer is read.
                ProductDetails.PricingPhase pricingPhase0 = (ProductDetails.PricingPhase) offer.getPricingPhases().getPricingPhaseList().get(0);

                String localPrice = pricingPhase0.getFormattedPrice();
                long priceUSmicro = pricingPhase0.getPriceAmountMicros();
                String currencyCode = pricingPhase0.getPriceCurrencyCode();
                // The symbol comes from the currency code in the device's default locale, so the
                // same code can show differently on different devices.
                String currencySymbol = Currency.getInstance(currencyCode).getSymbol();

                // Base plan ids use dashes; swapping them for dots lets them match the dotted ids
                // compared below.
                String productId = offer.getBasePlanId().replace("-", ".");
                // Converts micros to currency units, e.g. 4,990,000 becomes 4.99.
                float priceUSFloat = priceUSmicro / 1000000F;

                if(productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.1m")) {

                    price1m.setText(localPrice);
                    // Weekly figure from a yearly total: 4.99 × 12 = 59.88, and 59.88 / 52 ≈
                    // 1.1515, shown as 1.15 with two decimals in the default locale.
                    float price1m_perYear = priceUSFloat * 12;
                    price1m_perWeek = price1m_perYear / 52;
                    String price1mWeekly_USformatted = String.format("%.2f", price1m_perWeek);
                    weekly1m.setText(currencySymbol + price1mWeekly_USformatted);

                    //Attach offer details to the layout item.
                    offer1Layout.setTag(offer);

                } else if(productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.6m")) {

                    price6m.setText(localPrice);
                    // Two 6-month periods per year: 24.99 × 2 = 49.98, and 49.98 / 52 ≈ 0.9612,
                    // shown as 0.96.
                    float price6m_perYear = priceUSFloat * 2;
                    price6m_perWeek = price6m_perYear / 52;
                    String price6mWeekly_USformatted = String.format("%.2f", price6m_perWeek);
                    weekly6m.setText(currencySymbol + price6mWeekly_USformatted);

                    //Attach offer details to the layout item.
                    offer2Layout.setTag(offer);

                } else if(productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.12m")) {

                    price12m.setText(localPrice);
                    // One period per year, so the yearly total is the price itself before dividing
                    // by 52.
                    float price12m_perYear = priceUSFloat * 1;
                    float price12m_perWeek = price12m_perYear / 52;
                    String price12mWeekly_USformatted = String.format("%.2f", price12m_perWeek);
                    weekly12m.setText(currencySymbol + price12mWeekly_USformatted);

                    //Attach offer details to the layout item.
                    offer3Layout.setTag(offer);

                } else {
                    // Offers under any other base plan go on no tile; they are only reported.
                    MySymptomsApplication.getInstance().reportError("PurchaseSubscriptionVerticalFragment: Unknown productId: " + productId + "  offerDetails: " + offer);
                }
            }

            //Work out 1 way discount switching from 1m to 6m
            if(price1m_perWeek > 0 && price6m_perWeek > 0) {
                // Fraction saved per week by taking 6 months over 1 month: with 0.9612 and 1.1515
                // it is 1 − 0.8347 ≈ 0.165, which the percent format shows as 17% in an English
                // locale.
                float discount1way = 1 - (price6m_perWeek / price1m_perWeek);
                String discountPercent = NumberFormat.getPercentInstance().format(discount1way);
                saving_tv.setText(discountPercent + " SAVING");
            } else {
                // Without both weekly prices, the badge shows only the word, padded with spaces.
                saving_tv.setText("     SAVING     ");
            }

            //If we have a trial available, then we need to re-assign the offers to their trial versions.
            if(trialAvailable) {
                //Scan the offer details for the correct trial tags.
                for(int i = 0; i < offerDetails.size(); i++) {

                    ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) offerDetails.get(i);

                    // Only offers with an offer id are trial candidates; base plans have none, so
                    // those tiles keep the tags from the first pass.
                    if(offer.getOfferId() != null) {

                        String offerId = offer.getOfferId().replace("-", ".");

                        // Replacing a tile's tag makes the buy button start the trial offer
                        // instead of the plain plan; the 1-month trial id comes from
                        // BillingManager, while the other two are fixed strings.
                        if(offerId.equalsIgnoreCase(BillingManager.trialProductId)) {

                            //Assign 7day trial to 1m offer.
                            offer1Layout.setTag(offer);

                        } else if(offerId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.6m.trial7d")) {

                            //Assign 7day trial to 6m offer.
                            offer2Layout.setTag(offer);

                        } else if(offerId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.premium.12m.trial7d")) {

                            //Assign 7day trial to 12m offer.
                            offer3Layout.setTag(offer);

                        }
                    }
                }
            }
        }
    }

}
