package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cloudstub.CloudStub;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screens.PurchaseSubscriptionFragment;
import app.screens.SubscriptionStatusFragment;
import model.IconTextRow;

/**
 * The More tab (issue 12), from a user registered through onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private static int users;

	/** A new user registered through onboarding, on the More tab. */
	static MySymptomsActivity moreTab() throws Exception {
		CloudStub cloud = AccountsTest.cloud();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		PurchaseSubscriptionFragment.instance = null;
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		// what the main screen is to do when it starts: connect billing (here to no Play Store)
		MySymptomsApplication.getInstance().getSession().connect(main);
		AccountsTest.register(main, "moreuser" + (++users), "Secret12", "more@example.org");
		// the paywall that ends onboarding: closed
		AppDriver.idleUntil(() -> PurchaseSubscriptionFragment.instance != null && PurchaseSubscriptionFragment.instance.isResumed(), 5000);
		PurchaseSubscriptionFragment.instance.getView().findViewById(R.id.closeButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		// the More tab (Robolectric's TabHost keeps no tab views to click)
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_MORE);
		AppDriver.idleUntil(() -> top(main).getView() != null, 5000);
		return main;
	}

	/** The screen on top of the current tab. */
	static Fragment top(MySymptomsActivity main) {
		ArrayList stack = main.getStackForTab(main.currentTab);
		return (Fragment) stack.get(stack.size() - 1);
	}

	/** Taps the row with this text in the screen's list. */
	static void tap(MySymptomsActivity main, int listId, String text) {
		ListView list = top(main).getView().findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof IconTextRow && text.equals(((IconTextRow) row).text)) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				AppDriver.idleUntil(() -> top(main).getView() != null, 5000);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** J41: More > Subscriptions opens the subscription status screen. */
	@Test
	public void subscriptionsRowOpensTheStatusScreen() throws Exception {
		MySymptomsActivity main = moreTab();
		assertTrue(AppDriver.texts(top(main).getView()).contains("Upgrade to Premium"));
		tap(main, R.id.sl_list, "Subscriptions");
		assertEquals(SubscriptionStatusFragment.class, top(main).getClass());
	}
}
