package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cloudstub.CloudStub;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.UserSettings;
import app.screens.AccountFragment;
import app.startup.LoginFragment;
import app.screens.MoreFragment;
import app.model.SyncProduct;
import app.screens.PurchaseSubscriptionFragment;
import app.screens.PurchaseSubscriptionFragment2;
import app.screens.RemindersFragment;
import app.screens.SubscriptionStatusFragment;
import model.IconTextRow;
import report.PrefsUserStore;

/**
 * The More tab (issue 12), from a user registered through onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private static int users;

	/** A new user registered through onboarding, on the More tab. */
	static MySymptomsActivity moreTab() throws Exception {
		return showMore(signedIn());
	}

	/** A new user registered through onboarding, on the diary. */
	public static MySymptomsActivity signedIn() throws Exception {
		CloudStub cloud = AccountsTest.cloud();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		PurchaseSubscriptionFragment.instance = null;
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		AccountsTest.register(main, "moreuser" + (++users), "Secret12", "more" + users + "@example.org");
		// the paywall that ends onboarding: closed
		AppDriver.idleUntil(() -> PurchaseSubscriptionFragment.instance != null && PurchaseSubscriptionFragment.instance.isResumed(), 5000);
		PurchaseSubscriptionFragment.instance.getView().findViewById(R.id.closeButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		return main;
	}

	/** The user taps the More tab (Robolectric's TabHost keeps no tab views to click). */
	public static MySymptomsActivity showMore(MySymptomsActivity main) {
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_MORE);
		AppDriver.idleUntil(() -> top(main).getView() != null, 5000);
		return main;
	}

	/** The screen on top of the current tab. */
	public static Fragment top(MySymptomsActivity main) {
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

	/** The shown view under root whose text is this (a label, a button). */
	static TextView find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the field of the row labelled so. */
	static void type(View root, String label, String text) {
		((EditText) ((View) find(root, label).getParent()).findViewById(R.id.edittext)).setText(text);
	}

	/** Presses the button with this text on the screen on top. */
	static void press(MySymptomsActivity main, String text) {
		find(top(main).getView(), text).performClick();
		AppDriver.idleUntil(() -> false, 300);
	}

	/** The HTTP status of a password login to the cloud, as the app sends it (SHA-256 hex). */
	static int login(String username, String password) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AccountsTest.cloud().url() + "/oauth/token").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic YXBwOnNlY3JldA==");
		c.getOutputStream().write(("grant_type=password&username=" + username + "&password=" + hex).getBytes("UTF-8"));
		return c.getResponseCode();
	}

	/** J41: More > Subscriptions opens the subscription status screen. */
	@Test
	public void subscriptionsRowOpensTheStatusScreen() throws Exception {
		MySymptomsActivity main = moreTab();
		assertTrue(AppDriver.texts(top(main).getView()).contains("Upgrade to Premium"));
		tap(main, R.id.sl_list, "Subscriptions");
		assertEquals(SubscriptionStatusFragment.class, top(main).getClass());
	}

	/** J12: User Settings: a new email is saved for the account, in the session and the stored user. */
	@Test
	public void userSettingsSavesANewEmail() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "User Settings");
		assertEquals(AccountFragment.class, top(main).getClass());
		type(top(main).getView(), "Email", "new@example.org");
		shadowOf(main).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(MoreFragment.class, top(main).getClass());
		UserSettings user = SessionManager.getInstance().getCurrentUser();
		assertEquals("new@example.org", user.email);
		assertEquals("new@example.org", MySymptomsApplication.getInstance().getPreferenceStore().getUser(user.username).email);
	}

	/** J13: Change Password: the cloud takes the new one, the database is rekeyed to it. */
	@Test
	public void changePasswordRekeysTheDatabase() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "User Settings");
		press(main, "Change Password");
		View screen = top(main).getView();
		type(screen, "Current password", "Secret12");
		type(screen, "New password", "Better34");
		type(screen, "Confirm new password", "Better34");
		press(main, "Change Password");
		assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Password changed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
		String username = SessionManager.getInstance().getCurrentUser().username;
		assertEquals("Better34", SessionManager.getInstance().getCurrentUser().accessToken);
		assertEquals("Better34", MySymptomsApplication.getInstance().getPreferenceStore().getUser(username).password);
		EncryptedDbAdapter.getInstance().close();
		assertNull(new PrefsUserStore().openDatabase(username, "Secret12").getDatabase());
		assertNotNull(new PrefsUserStore().openDatabase(username, "Better34").getDatabase());
	}

	/** J14: Delete this account: after the password, the cloud and this device forget the account. */
	@Test
	public void deleteAccountErasesIt() throws Exception {
		MySymptomsActivity main = moreTab();
		String username = SessionManager.getInstance().getCurrentUser().username;
		PrefsUserStore users = new PrefsUserStore();
		users.openPreferences(main, "DEFAULT");
		assertNotNull(users.getUser(username));
		tap(main, R.id.sl_list, "User Settings");
		press(main, "Delete this account");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 300);
		View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password")).getView();
		((EditText) dialog.findViewById(R.id.passwordText)).setText("Secret12");
		dialog.findViewById(R.id.deleteButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.overlay) instanceof LoginFragment, 10000));
		assertFalse(main.getDatabasePath(username + "_data.db").exists());
		assertNull(users.getUser(username));
		// the cloud no longer takes the account's login
		assertEquals(400, login(username, "Secret12"));
	}

	/** A premium record, as the app stores a purchase; written by the test: the store cannot sell here. */
	static void buyPremium() {
		SyncProduct product = new SyncProduct();
		product.setProductId("com.teldanex.mysymptoms.sub.premium");
		product.setStore("Play Store");
		product.setState("SUBSCRIPTION_STATE_ACTIVE");
		product.setPurchasedDate(new Date());
		product.setExpiresDate(new Date(System.currentTimeMillis() + 7 * 86400000L));
		assertTrue(MySymptomsApplication.getInstance().getSession().saveSubscription(product));
	}

	/** On the Reminders screen: reminders on, and a new reminder saved with its defaults (Breakfast). */
	static void addReminder(MySymptomsActivity main) {
		top(main).getView().findViewById(R.id.reminder_switch).performClick();
		shadowOf(main).clickMenuItem(R.id.add);
		AppDriver.idleUntil(() -> false, 300);
		shadowOf(main).clickMenuItem(R.id.menu_o_orgret_done);
		AppDriver.idleUntil(() -> false, 300);
	}

	/** J43: Reminders: an unpaid user meets the upgrade screen; a paid one saves a reminder and its alarm is set. */
	@Test
	public void remindersAreForPaidUsers() throws Exception {
		MySymptomsActivity main = moreTab();
		PurchaseSubscriptionFragment2.instance = null;
		tap(main, R.id.sl_list, "Reminders");
		shadowOf(main).clickMenuItem(R.id.add);
		AppDriver.idleUntil(() -> false, 300);
		assertTrue(PurchaseSubscriptionFragment2.instance.isAdded());
		assertEquals(RemindersFragment.class, top(main).getClass());
		PurchaseSubscriptionFragment2.instance.getView().findViewById(R.id.closeButton).performClick();
		AppDriver.idleUntil(() -> false, 300);

		buyPremium();
		addReminder(main);
		assertEquals(RemindersFragment.class, top(main).getClass());
		JSONObject reminder = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs).getJSONArray("reminders").getJSONObject(0);
		assertEquals("Breakfast", reminder.getString("eventName"));
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().get(0).getIntervalMs());
	}

	/** J44: when a reminder's alarm goes off, its notification is posted. */
	@Test
	public void reminderAlarmPostsTheNotification() throws Exception {
		MySymptomsActivity main = signedIn();
		buyPremium();
		showMore(main);
		tap(main, R.id.sl_list, "Reminders");
		addReminder(main);
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
		AppDriver.idleUntil(() -> false, 300);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Remember to log your Breakfast!", posted.extras.getString(Notification.EXTRA_TEXT));
	}
}
