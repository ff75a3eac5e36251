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
import androidx.fragment.app.k2_2;

import app.billing.LicenseManager;
import app.billing.PurchaseCallbacks;
import app.screens.PurchaseSubscriptionFragment2;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

/**
 * Demo results screen with an upgrade button. This fragment is the purchase callback handed to the
 * subscription screen.
 */
public class DemoResultsFragment extends BaseFragment implements PurchaseCallbacks {
	private View rootView;

	public static final DemoResultsFragment newInstance() {
		DemoResultsFragment fragment = new DemoResultsFragment();
		return fragment;
	}

	/**
	 * Places the subscription screen in android.R.id.content with slide-up and slide-down
	 * animations.
	 */
	final void showOverlay() {
		MySymptomsActivity parent = (MySymptomsActivity)d0();
		PurchaseSubscriptionFragment2 subscribe = PurchaseSubscriptionFragment2.newInstance(this);
		k2_2 fragmentTransaction = parent.U().o();
		fragmentTransaction.t(R.anim.slide_bottom_up, R.anim.slide_bottom_down);
		fragmentTransaction.b(android.R.id.content, subscribe);
		fragmentTransaction.j();
	}

	@Override
	public void C1() {
		super.C1();
	}

	@Override
	public void A1() {
		super.A1();
		((MySymptomsActivity)d0()).h0().u(true);
		((AppCompatActivity)d0()).h0().A("Demo");
	}

	@Override
	public void f1(Bundle savedInstanceState) {
		super.f1(savedInstanceState);
        q2(true);
	}


	@Override
	public void i1(Menu menu, MenuInflater inflater) {
		super.i1(menu,inflater);
		menu.clear();
	}
	@Override
	public boolean t1(MenuItem item) {
		return super.t1(item);
	}
	@Override
	public View j1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (View)inflater.inflate(R.layout.screen_demo_results, container, false);
		super.trackScreen("DemoFragment");

		ImageView closeIcon = (ImageView) rootView.findViewById(R.id.closeButton);
		closeIcon.setOnClickListener(new ActivityCloseClickListener(this));

		Button upgrade = (Button)rootView.findViewById(R.id.premiumButton);
		// Users with analysisV1 get no upgrade button at all. For others, the label depends on
		// trial eligibility and a click handler is attached.
		boolean isPaidUser = LicenseManager.isFeatureEnabled(d0(),"analysisV1");
		if (isPaidUser) {
			upgrade.setVisibility(View.GONE);
		}
		else {
			if (MySymptomsApplication.getInstance().getSession().isTrialEligible()) {
				upgrade.setText("Upgrade to 7-day free trial");
			}
			else {
				upgrade.setText("Upgrade to premium");
			}

			upgrade.setOnClickListener(new RefreshChartClickListener(this));
		}

		return rootView;
	}


    /**
     * Back navigates only for users with analysisV1; for everyone else nothing happens here, so
     * the demo stays open.
     */
    @Override
    public void onBackPressed() {
		boolean isPaidUser = LicenseManager.isFeatureEnabled(d0(),"analysisV1");
		if (isPaidUser) {
			((MySymptomsActivity)d0()).handleBack();
		}
    }

}
