package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.screens.PurchaseSubscriptionFragment;
import app.screens.PurchaseSubscriptionFragment2;

import cloudstub.CloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J40 from the launcher: Play Billing cannot be reached here, so a new user is unpaid. The paywall
 * ends onboarding; afterwards the diary's search, a premium feature, opens the upgrade screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	// as in a new process: no purchase screen left from an earlier test
	@Before
	@After
	public void closeScreens() {
		PurchaseSubscriptionFragment2.instance = null;
		PurchaseSubscriptionFragment.instance = null;
	}

	@Test
	public void unpaidUserMeetsThePaywallThenTheUpgradeScreen() throws Exception {
		CloudStub cloud = AccountsTest.cloud();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		AccountsTest.register(main, "plainuser", "Secret12", "plain@example.org");

		assertTrue(AppDriver.idleUntil(() -> PurchaseSubscriptionFragment.instance != null && PurchaseSubscriptionFragment.instance.isResumed(), 5000));
		View paywall = PurchaseSubscriptionFragment.instance.getView();
		assertTrue(paywall.findViewById(R.id.offer2).isSelected());
		// no prices came from Play, so buying does nothing; closing goes on to the diary
		paywall.findViewById(R.id.buyButton).performClick();
		paywall.findViewById(R.id.closeButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(MySymptomsActivity.TAB_DIARY, main.currentTab);

		// the diary's search is premium: the gate opens the upgrade screen
		main.findViewById(R.id.searchButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		assertTrue(PurchaseSubscriptionFragment2.instance.getView().isShown());
	}
}
