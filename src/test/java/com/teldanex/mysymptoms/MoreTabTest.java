package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cloudstub.CloudStub;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.CloudHttpClient;
import app.model.SyncProduct;
import app.model.UserSettings;
import app.screens.AccountFragment;
import app.screens.ClinicianFragment;
import app.screens.MoreFragment;
import app.screens.PurchaseSubscriptionFragment2;
import app.screens.PurchaseSubscriptionFragment;
import app.screens.RemindersFragment;
import app.screens.SubscriptionStatusFragment;
import app.screens.WebPageFragment;
import app.startup.LoginFragment;
import model.ClinicianRow;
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

	/** J12: User Settings: a new email is saved for the account, in the session and the stored user; "Register another account" opens the registration. */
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
		tap(main, R.id.sl_list, "User Settings");
		press(main, "Register another account");
		assertTrue(AppDriver.idleUntil(() -> AccountsTest.overlay(main) instanceof onboarding.OnboardingFragment, 5000));
	}

	/** J12: an account stored without an email, as older versions kept it, sets one. */
	@Test
	public void userSettingsSetsAMissingEmail() throws Exception {
		MySymptomsActivity main = moreTab();
		SessionManager.getInstance().getCurrentUser().email = null;
		tap(main, R.id.sl_list, "User Settings");
		type(top(main).getView(), "Email", "set@example.org");
		shadowOf(main).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(MoreFragment.class, top(main).getClass());
		assertEquals("set@example.org", SessionManager.getInstance().getCurrentUser().email);
	}

	/** J13: Change Password: refused without the current password; then the cloud takes the new one and the database is rekeyed to it. */
	@Test
	public void changePasswordRekeysTheDatabase() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "User Settings");
		press(main, "Change Password");
		View screen = top(main).getView();
		type(screen, "New password", "Better34");
		type(screen, "Confirm new password", "Better34");
		press(main, "Change Password");
		assertTrue(AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Current password incorrect - please try again".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(screen, "Current password", "Secret12");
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
		// the editor's first row, "Remind me at:"
		SymptomsTest.fullWidth(((ViewGroup) ((ViewGroup) top(main).getView().findViewById(R.id.scrollView)).getChildAt(0)).getChildAt(0));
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

	/** The intent the app starts next (inside its chooser, where it offers one). */
	static Intent started(MySymptomsActivity main) {
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.idleUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null, 15000));
		return Intent.ACTION_CHOOSER.equals(next[0].getAction()) ? (Intent) next[0].getParcelableExtra(Intent.EXTRA_INTENT) : next[0];
	}

	/** J45: a study that the synced config lists: the user joins it, then leaves it; the cloud's config keeps the dates. */
	@Test
	public void researchStudyOptInAndOut() throws Exception {
		signedIn();
		// the study team lists a study in the user's config on the cloud
		UserSettings user = SessionManager.getInstance().getCurrentUser();
		JSONObject config = user.toJson();
		config.put("lastModified", System.currentTimeMillis());
		config.put("userAttribs", new JSONObject(user.userAttribs).put("researchStudies", new JSONArray(
				"[{name:'Gut Study',link:'https://study.example/gut',optInDate:0,optOutDate:0}]")).toString());
		CloudHttpClient client = new CloudHttpClient(SessionManager.createUserRepository());
		client.postWithRetry(MySymptomsApplication.syncUrl, "/private/config", new JSONObject().put("objects", new JSONArray().put(config)).toString(), true);
		// the next start of the app syncs the config
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> SessionManager.getInstance().getCurrentUser().userAttribs.contains("Gut Study"), 20000));

		showMore(main);
		for (boolean join : new boolean[] {true, false}) {
			tap(main, R.id.sl_list, "Research Studies");
			ListView list = top(main).getView().findViewById(R.id.sl_list);
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("Gut Study", ((TextView) row.findViewById(R.id.research_name)).getText().toString());
			// the row's switch has the study's index for its id
			((android.widget.Switch) row.findViewById(0)).setChecked(join);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(main).clickMenuItem(R.id.done);
			AppDriver.idleUntil(() -> false, 300);
			assertEquals(MoreFragment.class, top(main).getClass());
		}
		JSONObject study = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs).getJSONArray("researchStudies").getJSONObject(0);
		assertTrue(study.getLong("optInDate") > 0);
		assertTrue(study.getLong("optOutDate") >= study.getLong("optInDate"));
		// the cloud gets the user's choice
		assertTrue(AppDriver.idleUntil(() -> study.toString().equals(cloudStudy(client)), 20000));
	}

	/** The first research study in the user's config on the cloud, or null. */
	static String cloudStudy(CloudHttpClient client) {
		try {
			JSONObject config = client.getWithRetry(MySymptomsApplication.syncUrl, "/private/config", true, null)
					.getJSONObject("server_response").getJSONArray("objects").getJSONObject(0);
			return new JSONObject(config.getString("userAttribs")).getJSONArray("researchStudies").getJSONObject(0).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Taps the Diary Report's row at this position, then the report type; the text of the file the share carries. */
	static String report(MySymptomsActivity main, int row, String type) throws Exception {
		// the file provider keeps, in a static, the files folder of the first test of this JVM
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map) roots.get(null)).clear();
		ListView list = top(main).getView().findViewById(R.id.sc_list);
		list.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
			if (type.equals(dialog.getButton(button).getText().toString())) {
				dialog.getButton(button).performClick();
			}
		}
		Intent share = started(main);
		Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(file.getLastPathSegment(), share.getStringExtra(Intent.EXTRA_SUBJECT));
		return new String(java.nio.file.Files.readAllBytes(new File(main.getFilesDir(), file.getLastPathSegment()).toPath()), "ISO-8859-1");
	}

	/** J46: Diary Report for all of the diary: the CSV, web and PDF files each hold the entry; a range without entries gives none. */
	@Test
	public void diaryReportHoldsTheEntries() throws Exception {
		MySymptomsActivity main = signedIn();
		CloudSyncTest.logEvent(main, "Snack", "Banana");
		showMore(main);
		tap(main, R.id.sl_list, "Diary Report");
		assertTrue(report(main, 2, "CSV").contains("Snack, \"Banana\""));
		assertTrue(report(main, 2, "Web report").contains("Banana"));
		String pdf = report(main, 2, "PDF");
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("Banana"));

		// a date range set below, with no entries in it: the report holds none
		ListView list = top(main).getView().findViewById(R.id.sc_list);
		for (int row : new int[] {8, 9}) {
			list.performItemClick(null, row, row);
			AppDriver.idleUntil(() -> false, 300);
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(2020, 0, row - 7);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.idleUntil(() -> false, 300);
		}
		String html = report(main, 5, "Web report");
		assertTrue(html.contains("Date Range: Wed 01 Jan 2020 - Thu 02 Jan 2020"));
		assertFalse(html.contains("Banana"));
	}

	/** J47: a clinician invited from Share Diary with Clinicians is listed as pending, and removed again. */
	@Test
	public void clinicianInviteListAndRemove() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "Share Diary with Clinicians");
		View spinner = top(main).getView().findViewById(R.id.spinner);
		assertTrue(AppDriver.idleUntil(() -> spinner.getVisibility() != View.VISIBLE, 10000));
		assertTrue(clinicians(main).isEmpty());
		press(main, "Invite a Clinician");
		// sharing needs a screen lock on the device
		shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
		press(main, "Continue");
		View invite = top(main).getView();
		// the clinician's email is checked first
		press(main, "Send Invite");
		assertEquals("Please enter a valid email address for your clinician", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) invite.findViewById(R.id.clinicianEmailEditText)).setText("dr.lee@clinic.example");
		((EditText) invite.findViewById(R.id.patientFirstNameEditText)).setText("Ann");
		((EditText) invite.findViewById(R.id.patientLastNameEditText)).setText("Smith");
		press(main, "Send Invite");
		assertTrue(AppDriver.idleUntil(() -> top(main) instanceof ClinicianFragment && clinicians(main).size() == 1, 10000));
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Clinician invite sent."));
		assertEquals("dr.lee@clinic.example PENDING", clinicians(main).get(0));

		ListView clinicians = top(main).getView().findViewById(R.id.sl_list);
		clinicians.performItemClick(null, 0, 0);
		for (String step : new String[] {"Clinician Info", "Remove Clinician"}) {
			assertEquals(step, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.idleUntil(() -> false, 300);
		}
		assertTrue(AppDriver.idleUntil(() -> "The clinician request was removed.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
		assertTrue(AppDriver.idleUntil(() -> clinicians(main).isEmpty(), 10000));
	}

	/** The clinicians the Share Diary screen lists: name and status. */
	static List<String> clinicians(MySymptomsActivity main) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = ((ListView) top(main).getView().findViewById(R.id.sl_list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ClinicianRow) {
				rows.add(((ClinicianRow) adapter.getItem(i)).name + " " + ((ClinicianRow) adapter.getItem(i)).status);
			}
		}
		return rows;
	}

	/** J48: Quick Start, FAQs, User Guide (and the More screen's info button), About with the cloud's Terms and Privacy. */
	@Test
	public void helpScreensOpen() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "Quick Start");
		ViewPager slides = top(main).getView().findViewById(R.id.intropanelpager);
		assertEquals(12, slides.getAdapter().getCount());
		assertNotNull(((ImageView) slides.getChildAt(0).findViewById(R.id.tipsimage)).getDrawable());
		assertFalse(main.getSupportActionBar().isShowing());
		top(main).getView().findViewById(R.id.closeButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		assertTrue(main.getSupportActionBar().isShowing());

		String[][] pages = {{"Frequently Asked Questions", "https://diaryapp.example/faqs"}, {"User Guide", "file:///android_asset/UserGuide.htm"}};
		for (String[] page : pages) {
			tap(main, R.id.sl_list, page[0]);
			assertEquals(page[1], shadowOf((WebView) top(main).getView().findViewById(R.id.webView1)).getLastLoadedUrl());
			main.handleBack();
			AppDriver.idleUntil(() -> false, 300);
		}
		top(main).getView().findViewById(R.id.infoButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(WebPageFragment.class, top(main).getClass());
		// the guide has each part the app's info buttons open
		String guide = new String(main.getAssets().open("UserGuide.htm").readAllBytes(), "UTF-8");
		for (String part : new String[] {"more", "organizer", "results", "resultdetail", "topsuspects"}) {
			assertTrue(part, guide.contains("id=\"" + part + "\""));
		}
		main.handleBack();
		AppDriver.idleUntil(() -> false, 300);

		tap(main, R.id.sl_list, "About, Terms & Privacy");
		assertTrue(AppDriver.texts(top(main).getView()).contains("Third Party Notices"));
		String[][] docs = {{"Terms of Use", "terms"}, {"Privacy Policy", "privacy"}};
		for (String[] doc : docs) {
			tap(main, R.id.sl_list, doc[0]);
			assertTrue(AppDriver.idleUntil(() -> top(main) instanceof app.screens.WebFragment && top(main).getView() != null, 10000));
			assertEquals(AccountsTest.cloud().url() + "/policy_docs/" + doc[1] + "_1.html", shadowOf((WebView) top(main).getView().findViewById(R.id.webView1)).getLastLoadedUrl());
			main.handleBack();
			AppDriver.idleUntil(() -> false, 300);
		}
	}

	/** J48: the user taps Terms of Use and goes back before the cloud answers; the app goes on. */
	@Test
	public void aboutLeftBeforePolicyArrives() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "About, Terms & Privacy");
		Fragment about = top(main);
		tap(main, R.id.sl_list, "Terms of Use");
		main.handleBack();
		AppDriver.idleUntil(() -> false, 3000);
		assertFalse(about.isAdded());
		assertFalse(top(main) instanceof app.screens.WebFragment);
	}

	/** J49: Review sends the user to the store and a feedback email; Follow and Like open the pages. */
	@Test
	public void reviewAndFeedbackIntents() throws Exception {
		MySymptomsActivity main = moreTab();
		tap(main, R.id.sl_list, "Review");
		press(main, "Leave a Review");
		assertEquals("market://details?id=com.teldanex.mysymptoms", started(main).getDataString());
		press(main, "Send Feedback");
		Intent feedback = started(main);
		assertEquals("support@diaryapp.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback on mySymptoms (Android)", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		main.handleBack();
		AppDriver.idleUntil(() -> false, 300);
		tap(main, R.id.sl_list, "Follow");
		assertEquals("http://twitter.com/exampleapp", started(main).getDataString());
		tap(main, R.id.sl_list, "Like");
		assertEquals("https://www.facebook.com/pages/ExampleApp/100000000000000", started(main).getDataString());
	}

	/** J50: Report an Issue emails support and sends the database, which the cloud keeps; Suggest an Improvement emails. */
	@Test
	public void reportIssueAndSendDatabase() throws Exception {
		MySymptomsActivity main = moreTab();
		String username = SessionManager.getInstance().getCurrentUser().username;
		tap(main, R.id.sl_list, "Report an Issue");
		press(main, "Email Support");
		Intent email = started(main);
		assertEquals("support@helpdesk.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Model: " + Build.MODEL));
		press(main, "Send Database");
		assertTrue(AppDriver.idleUntil(() -> "Your database was delivered successfully.".equals(ShadowToast.getTextOfLatestToast()), 15000));
		// a plain SQLite copy of the user's diary
		assertTrue(new String(AccountsTest.cloud().supportFile(username), "ISO-8859-1").startsWith("SQLite format 3"));
		assertFalse(new File(main.getFilesDir(), "io/" + username + "_de.db").exists());
		main.handleBack();
		AppDriver.idleUntil(() -> false, 300);
		tap(main, R.id.sl_list, "Suggest an Improvement");
		assertEquals("enhancements@appstudio.example", started(main).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
