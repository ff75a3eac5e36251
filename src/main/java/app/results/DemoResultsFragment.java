/*
 * Shows the demo results screen, with a close icon and an upgrade button. The button is hidden
 * when the analysisV1 feature is enabled; otherwise its label depends on whether the session
 * offers a trial. showOverlay slides the purchase screen over the whole content area, passing this
 * fragment as its callback. onPurchased then leaves the demo through the activity's back handling
 * once the feature is enabled. The options menu is cleared, so the demo shows no menu items.
 */
package app.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.billing.LicenseManager;
import app.billing.PurchaseCallbacks;
import app.screens.PurchaseSubscriptionFragment2;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

public class DemoResultsFragment extends BaseFragment implements PurchaseCallbacks {
	private View rootView;

	public static final DemoResultsFragment newInstance() {
		DemoResultsFragment fragment = new DemoResultsFragment();
		return fragment;
	}

	/**
	 * The subscription screen is added on top of android.R.id.content instead of replacing this
	 * fragment, so the demo stays underneath. commitAllowingStateLoss lets the transaction run
	 * even after the activity has saved its state, though the change can then be lost if that
	 * state is restored.
	 */
	final void showOverlay() {
		MySymptomsActivity parent = (MySymptomsActivity)getActivity();
		PurchaseSubscriptionFragment2 subscribe = PurchaseSubscriptionFragment2.newInstance(this);
		FragmentTransaction fragmentTransaction = parent.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_up, R.anim.slide_bottom_down);
		fragmentTransaction.add(android.R.id.content, subscribe);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Demo");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		// Clearing removes every item already placed in the menu, including items from the
		// activity, for as long as this screen is shown.
		menu.clear();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (View)inflater.inflate(R.layout.screen_demo_results, container, false);
		super.trackScreen("DemoFragment");

		ImageView closeIcon = (ImageView) rootView.findViewById(R.id.closeButton);
		closeIcon.setOnClickListener(new ActivityCloseClickListener(this));

		Button upgrade = (Button)rootView.findViewById(R.id.premiumButton);
		// The same feature check decides whether the button appears at all and, when it does,
		// which label and handler it gets.
		boolean isPaidUser = LicenseManager.isFeatureEnabled(getActivity(),"analysisV1");
		if (isPaidUser) {
			upgrade.setVisibility(View.GONE);
		}
		else {
			// A session that offers a trial gets the free-trial wording; any other unpaid user
			// sees the plain premium wording.
			if (MySymptomsApplication.getInstance().getSession().hasTrialSubscription()) {
				upgrade.setText("Upgrade to 7-day free trial");
			}
			else {
				upgrade.setText("Upgrade to premium");
			}

			// Only unpaid users get a click handler, because paid users never see the button.
			upgrade.setOnClickListener(new RefreshChartClickListener(this));
		}

		return rootView;
	}


    /**
     * Told by the subscription screen after a purchase: once analysisV1 is enabled the demo is
     * left; otherwise nothing happens here, so the demo stays open.
     */
    @Override
    public void onPurchased() {
		// The license is checked again because the purchase callback alone does not show that
		// analysisV1 is now enabled.
		boolean isPaidUser = LicenseManager.isFeatureEnabled(getActivity(),"analysisV1");
		if (isPaidUser) {
			((MySymptomsActivity)getActivity()).handleBack();
		}
    }

}
