/*
 * Lists the user's subscriptions from the session and lets them open Google Play's subscription
 * page. On each resume it asks the session to query products again, reads the subscriptions,
 * reverses their order and rebuilds the RecyclerView adapter, showing an empty-state message when
 * there are none. The manage button, through ManageButtonListener, calls openSubscriptionManager.
 * That method looks for a Play Store subscription to open and otherwise shows a toast explaining
 * why there is nothing to manage.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.diary.ui.SubscriptionAdapter;
import app.model.SyncProduct;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Collections;

public class SubscriptionStatusFragment extends BaseFragment {

    private static final String TAG = "SubscriptionStatusFragment";

    private View rootView;
    SubscriptionAdapter adapter;
    private Button manageButton;

    /**
     * Scans subscriptions in order. The special free or legacy ids and App Store entries only
     * change the message, later ones overwriting earlier ones, while the first Play Store entry
     * stops the scan. E.g. with [freemium, a Play Store plan], the free message is set, then the
     * loop breaks on the plan and Play opens for its id.
     */
    final void openSubscriptionManager() {

        ArrayList<SyncProduct> productList = new ArrayList<SyncProduct>();
        boolean canManage = false;
        String productId = null;
        String infoMsg = "No subscriptions to manage";

        // If the lookup or the scan throws, the error is reported and the toast below still shows
        // whatever message had been reached.
        try {

            productList = MySymptomsApplication.getInstance().getSession().getAllSubscriptions();
            for (SyncProduct p : productList) {

                productId = p.getProductId();
                String productStore = p.getStore();

                if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.sub.freemium")) {
                    infoMsg = "Free version - no subscriptions to manage.";
                } else if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.paid.legacy")) {
                    infoMsg = "Paid app - no subscriptions to manage.";
                } else if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.free.patient")) {
                    infoMsg = "Patient app - no subscriptions to manage.";
                } else if (productId.equalsIgnoreCase("com.teldanex.mysymptoms.free.2wtrial")) {
                    infoMsg = "Free limited trial - no Play Store subscription.";
                } else {

                    // After the break, productId is left holding this entry's id for
                    // openPlayStoreSubscription.
                    if (productStore.equalsIgnoreCase("Play Store")) {
                        canManage = true;
                        break;
                    } else if (productStore.equalsIgnoreCase("App Store")) {
                        infoMsg = "Apple App Store subscription.\nManage from App Store app on iOS.";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.reportError(getActivity(),
                    "Subscription Error",
                    "Unfortunately there was an error in checking your subscription.\n\nPlease try restarting the app.\n\nIf the problem persists, please contact support below.",
                    "\n\nAPP EXCEPTION:\n\n" + e.toString());
        }

        // productId is also set by entries that can't be managed, so canManage is what decides.
        if (canManage && productId != null) {
            openPlayStoreSubscription(productId);
        } else {
            Toast.makeText(getActivity(), infoMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void openPlayStoreSubscription(String productId) {
        // The subscription page is addressed by the product id and this app's package name.
        final String playStoreLink = "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=com.teldanex.mysymptoms";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(playStoreLink)));
        } catch (ActivityNotFoundException anfe) {
            // No app on the device can open the link, so a toast points the user to the Play Store
            // app instead.
            Toast.makeText(getActivity(), "Sorry - can't open the Play Store. Try opening the Play Store app.", Toast.LENGTH_SHORT).show();
            anfe.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        //Refresh subscription
        MySymptomsApplication.getInstance().getSession().queryAllProducts();

        // *****************
        // Subscriptions
        // *****************

        ArrayList<SyncProduct> productList = new ArrayList<SyncProduct>();

        // On failure the list stays the empty one created above, so the screen still builds and
        // shows the no-subscriptions message.
        try {
            productList = MySymptomsApplication.getInstance().getSession().getAllSubscriptions();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.reportError(getActivity(),
                    "Subscription Error",
                    "Unfortunately there was an error in checking your subscription.\n\nPlease try restarting the app.\n\nIf the problem persists, please contact support below.",
                    "\n\nAPP EXCEPTION:\n\n" + e.toString());
        }

        // Subscriptions are shown in the reverse of the session's order.
        Collections.reverse(productList);

        MySymptomsActivity act = (MySymptomsActivity) getActivity();

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(act);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made on every resume with the list just read.
        adapter = new SubscriptionAdapter(act, productList);
        recyclerView.setAdapter(adapter);

        TextView noSubsTV = (TextView) rootView.findViewById(R.id.noSubsMessage);

        if (productList.size() == 0) {
            noSubsTV.setVisibility(View.VISIBLE);
        } else {
            noSubsTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the options menu on, so onCreateOptionsMenu runs and can clear the activity's
        // items; the next line also shows the up arrow, which needs the fragment to be attached to
        // a MySymptomsActivity.
        setHasOptionsMenu(true);
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear(); // remove menu buttons.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_subscription_status, container, false);

        trackScreen(TAG);

        // Set title on action bar.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Subscriptions");


        manageButton = (Button) rootView.findViewById(R.id.manageButton);
        // The label is set in code over whatever the layout holds, and a press goes to
        // openSubscriptionManager.
        manageButton.setText("Open Play Store Subscriptions");
        manageButton.setOnClickListener(new ManageButtonListener(this));

        return rootView;
    }
}
