package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cloudstub.CloudStub;

import java.io.File;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.startup.LoginFragment;
import app.symptoms.DiaryPageFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import report.PrefsUserStore;

import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up and accounts, from the launcher as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/** J01: a new install starts on the main screen, showing onboarding's first page. */
	@Test
	public void newInstallShowsOnboarding() {
		Activity screen = AppDriver.launch();
		assertEquals(MySymptomsActivity.class, screen.getClass());
		assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(screen.getWindow().getDecorView()).contains("I already have an account"), 5000));
		// the diary's add button does not show through onboarding
		assertFalse(screen.findViewById(R.id.addButton).isShown());
	}

	/** J05, J06: a new user goes through onboarding and registers; the account is on the cloud and in a local database. */
	@Test
	public void newUserRegisters() throws Exception {
		CloudStub cloud = cloud();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		register(main, "greentea42", "Secret12", "tea@example.org");
		assertTrue(new File(main.getDatabasePath("greentea42_data.db").getPath()).exists());
		assertEquals("greentea42", app.account.SessionManager.getInstance().getCurrentUser().username);
	}

	private static CloudStub cloud;

	/** One server for the class: the app's token caches outlive a test, as in one process. */
	static synchronized CloudStub cloud() throws Exception {
		if (cloud == null) {
			cloud = new CloudStub(0, policies());
		}
		return cloud;
	}

	static File policies() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("policies").toFile();
		java.nio.file.Files.write(new File(dir, "terms_1.html").toPath(), "<p>Terms</p>".getBytes());
		java.nio.file.Files.write(new File(dir, "privacy_1.html").toPath(), "<p>Privacy</p>".getBytes());
		return dir;
	}

	/** The onboarding page on screen. */
	static View page(MySymptomsActivity main) {
		Fragment onboarding = main.getSupportFragmentManager().findFragmentById(R.id.overlay);
		ViewPager2 pager = onboarding.getView().findViewById(R.id.viewPager2);
		return onboarding.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem()).getView();
	}

	static void click(MySymptomsActivity main, int id) {
		page(main).findViewById(id).performClick();
		AppDriver.idleUntil(() -> false, 200);
	}

	static String status(MySymptomsActivity main, int id) {
		return ((TextView) page(main).findViewById(id)).getText().toString();
	}

	static void type(MySymptomsActivity main, int id, String text) {
		((EditText) page(main).findViewById(id)).setText(text);
	}

	/** Onboarding from its first page to the end of registration. */
	static void register(MySymptomsActivity main, String username, String password, String email) {
		for (int i = 0; i < 7; i++) {
			click(main, R.id.nextButton);
		}
		((CheckBox) page(main).findViewById(R.id.termsCheckBox)).setChecked(true);
		click(main, R.id.nextButton);
		type(main, R.id.usernameEditText, username);
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvStatus).equals("Username available."), 10000));
		click(main, R.id.nextButton);
		type(main, R.id.passwordEditText, password);
		type(main, R.id.confirmEditText, password);
		click(main, R.id.nextButton);
		type(main, R.id.emailEditText, email);
		click(main, R.id.nextButton);
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvTitle).equals("All done!"), 20000));
	}


	/** J03: a registered user is logged in again when the app next starts, on the diary. */
	@Test
	public void registeredUserIsLoggedInAtTheNextStart() throws Exception {
		MoreTabTest.signedIn();
		String username = SessionManager.getInstance().getCurrentUser().username;
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main), 10000));
		assertEquals(username, SessionManager.getInstance().getCurrentUser().username);
	}

	/** J04: after 15 minutes without a touch the session ends; the device credential opens it again. */
	@Test
	public void idleSessionAsksForTheDeviceCredential() throws Exception {
		MySymptomsActivity main = MoreTabTest.signedIn();
		AppDriver.idleUntil(() -> false, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(message().startsWith("Your session has timed out after being inactive for 15 minutes."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main), 10000));
		// the account's secure storage wants the device credential (as the keystore asks for it)
		shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
		main.showAuthenticationScreen();
		AppDriver.idleUntil(() -> false, 200);
		assertEquals("Please enter your screen lock code, fingerprint, or face identity to open mySymptoms.", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
		Intent confirm = shadowOf(main).getNextStartedActivity();
		assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, confirm.getAction());
		// confirmed: the session starts again, on a new diary page
		Object before = main.getStackForTab(MySymptomsActivity.TAB_DIARY).get(0);
		shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, null);
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main) && main.getStackForTab(MySymptomsActivity.TAB_DIARY).get(0) != before, 10000));
	}

	/** J07: onboarding's Terms and Privacy buttons show the current documents from the cloud. */
	@Test
	public void termsAndPrivacyAreShown() throws Exception {
		MySymptomsApplication.syncUrl = cloud().url();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		for (int i = 0; i < 7; i++) {
			click(main, R.id.nextButton);
		}
		for (String doc : new String[] {"terms", "privacy"}) {
			click(main, doc.equals("terms") ? R.id.termsButton : R.id.privacyButton);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
			WebView web = shown.getView().findViewById(R.id.webView1);
			assertTrue(AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
			assertEquals(cloud().url() + "/policy_docs/" + doc + "_1.html", shadowOf(web).getLastLoadedUrl());
			shown.getView().findViewById(R.id.closeButton).performClick();
			AppDriver.idleUntil(() -> false, 200);
		}
	}

	/** J08: the diary asks for the terms not yet accepted; once accepted they are not asked again. */
	@Test
	public void updatedTermsAreAccepted() throws Exception {
		MoreTabTest.signedIn();
		MySymptomsActivity main = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
		assertTrue(AppDriver.idleUntil(() -> terms(main) != null && terms(main).getView() != null, 10000));
		WebView web = terms(main).getView().findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Terms</p>"));
		terms(main).getView().findViewById(R.id.acceptButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> terms(main) == null, 10000));

		MySymptomsActivity again = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(again), 10000));
		AppDriver.idleUntil(() -> false, 3000);
		assertNull(terms(again));
	}

	/** J09: the user logs out (More > User Settings > Logout); a wrong password gets the code's message, the right one logs in again, kept logged in if asked. */
	@Test
	public void logOutAndIn() throws Exception {
		MySymptomsActivity main = loggedOut();
		String username = loggedOutUser.username;
		View login = overlay(main).getView();
		((EditText) login.findViewById(R.id.usernameAutocomplete)).setText(username);
		((EditText) login.findViewById(R.id.passwordText)).setText("Wrong123");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> "Incorrect username or password".equals(message()), 10000));
		((EditText) login.findViewById(R.id.passwordText)).setText("Secret12");
		login.findViewById(R.id.loginButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main), 10000));
		assertEquals(username, SessionManager.getInstance().getCurrentUser().username);
		// "Keep me logged in" left unchecked: the next start asks to log in; checked, it opens the diary
		MySymptomsActivity again = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> overlay(again) instanceof onboarding.OnboardingFragment && page(again) != null, 10000));
		logIn(again, username, "Secret12", true);
		assertTrue(AppDriver.idleUntil(() -> diaryShown(again), 10000));
		MySymptomsActivity third = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(third), 10000));
	}

	/** J09, J12: an account registered on another device logs in on a new install; User Settings shows its email, and Done saves. */
	@Test
	public void loginOnANewInstallKeepsTheEmail() throws Exception {
		MySymptomsApplication.syncUrl = cloud().url();
		MySymptomsApplication.baseUrl = cloud().url();
		app.cloud.client.CloudHttpClient device = new app.cloud.client.CloudHttpClient(null);
		device.postWithRetry(cloud().url(), "/public/register", "{\"username\":\"elsewhere1\",\"password\":\"" + device.hashSha256("Secret12")
				+ "\",\"registrationConfirmationEmail\":\"elsewhere@example.org\"}", false);
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		logIn(main, "elsewhere1", "Secret12", false);
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main), 20000));
		MoreTabTest.tap(MoreTabTest.showMore(main), R.id.sl_list, "User Settings");
		assertTrue(AppDriver.texts(MoreTabTest.top(main).getView()).contains("elsewhere@example.org"));
		shadowOf(main).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(app.screens.MoreFragment.class, MoreTabTest.top(main).getClass());
	}

	/** J10: Forgot password: an email of an account on this device sends that account's reset request. */
	@Test
	public void forgottenPasswordIsReset() throws Exception {
		MySymptomsActivity main = loggedOut();
		overlay(main).getView().findViewById(R.id.forgotPasswordButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("")).getView();
		((EditText) dialog.findViewById(R.id.emailEditText)).setText("nobody");
		dialog.findViewById(R.id.emailButton).performClick();
		AppDriver.idleUntil(() -> false, 200);
		assertEquals("Please enter a valid email address and try again.", message());
		((EditText) dialog.findViewById(R.id.emailEditText)).setText(loggedOutUser.email);
		dialog.findViewById(R.id.emailButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> message().startsWith("A password reset request has been made."), 10000));
		com.google.gson.JsonObject request = cloud().received.get(cloud().received.size() - 1);
		assertEquals("resetpasswordrequest", request.get("kind").getAsString());
		assertEquals(loggedOutUser.username, request.getAsJsonObject("body").get("username").getAsString());
	}

	/**
	 * J11: Register on the login screen explains anonymous usernames, then onboarding; there a taken
	 * or empty username, a short password and unmatched passwords get the code's messages.
	 */
	@Test
	public void registeringAgainChecksUsernameAndPassword() throws Exception {
		MySymptomsActivity main = loggedOut();
		String taken = loggedOutUser.username;
		overlay(main).getView().findViewById(R.id.registerButton).performClick();
		AppDriver.idleUntil(() -> false, 300);
		Fragment info = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(app.startup.AnonymousNameFragment.class, info.getClass());
		info.getView().findViewById(R.id.registerButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> overlay(main) instanceof onboarding.OnboardingFragment && page(main) != null, 5000));
		for (int i = 0; i < 7; i++) {
			click(main, R.id.nextButton);
		}
		((CheckBox) page(main).findViewById(R.id.termsCheckBox)).setChecked(true);
		click(main, R.id.nextButton);
		click(main, R.id.nextButton);
		assertEquals("Please set your username correctly.", message());
		type(main, R.id.usernameEditText, "abc");
		assertEquals("Usernames must be between 6-20 characters long.", status(main, R.id.tvStatus));
		type(main, R.id.usernameEditText, taken);
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvStatus).startsWith("Username already taken. How about '"), 10000));
		type(main, R.id.usernameEditText, taken + "b");
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvStatus).equals("Username available."), 10000));
		click(main, R.id.nextButton);
		type(main, R.id.passwordEditText, "abc");
		assertTrue(status(main, R.id.tvStatus).startsWith("Passwords must be at least 6 characters long"));
		type(main, R.id.passwordEditText, "Secret12");
		type(main, R.id.confirmEditText, "Secret13");
		click(main, R.id.nextButton);
		assertEquals("Passwords don't match - please try again", message());
	}

	/** J11: the local user "You" of an older version is told of accounts; Skip keeps the local diary, as "Your". */
	@Test
	public void legacyLocalUserSkipsRegistering() throws Exception {
		// the local account of an older version, as it kept it: "You", without a password
		PrefsUserStore store = new PrefsUserStore();
		store.openPreferences(RuntimeEnvironment.getApplication(), "DEFAULT");
		store.addUser(new users.User("You", null, 0, null));
		EncryptedDbAdapter db = store.openDatabase("You", null);
		new analysis.UserRepository(db.getDatabase(), null).registerNewUser("You", null, null);
		db.close();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> overlay(main) instanceof app.startup.LegacyUpgradeFragment && overlay(main).getView() != null, 5000));
		assertTrue(AppDriver.texts(overlay(main).getView()).get(0).startsWith("UPGRADE NOTICE"));
		overlay(main).getView().findViewById(R.id.skipButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> diaryShown(main), 10000));
		assertEquals("Your", SessionManager.getInstance().getCurrentUser().username);
		assertTrue(main.getDatabasePath("Your_data.db").exists());
		// J12 without an account: no email row is shown, and a preference still saves
		MoreTabTest.showMore(main);
		MoreTabTest.tap(main, R.id.sl_list, "User Settings");
		((View) MoreTabTest.find(MoreTabTest.top(main).getView(), "Share usage data").getParent()).findViewById(3).performClick();
		shadowOf(main).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 300);
		assertEquals(app.screens.MoreFragment.class, MoreTabTest.top(main).getClass());
		assertTrue(SessionManager.getInstance().getCurrentUser().analyticsOptedIn);
	}

	/** J56: shared usage data reports the screens; an account that cannot open offers to report to support. */
	@Test
	public void errorsAreReportedToSupport() throws Exception {
		MySymptomsActivity main = MoreTabTest.moreTab();
		String username = SessionManager.getInstance().getCurrentUser().username;
		MoreTabTest.tap(main, R.id.sl_list, "User Settings");
		assertFalse(logged("FirebaseAnalytics", "screen_view: "));
		((View) MoreTabTest.find(MoreTabTest.top(main).getView(), "Share usage data").getParent()).findViewById(3).performClick();
		shadowOf(main).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 300);
		MoreTabTest.tap(main, R.id.sl_list, "Subscriptions");
		assertTrue(logged("FirebaseAnalytics", "screen_view: "));

		// the diary's database is damaged
		app.EncryptedDbAdapter.getInstance().close();
		java.nio.file.Files.write(main.getDatabasePath(username + "_data.db").toPath(), "damaged".getBytes());
		MySymptomsActivity again = (MySymptomsActivity) AppDriver.launch();
		String problem = "Sorry - there's a problem with your account.";
		assertTrue(AppDriver.idleUntil(() -> String.valueOf(message()).startsWith(problem), 10000));
		assertTrue(logged("Crashlytics", "ErrorMessage: " + problem));
		// Support: an email to support with the error's details
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
		Intent email = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Login US-2 exception"));
	}

	/** The user who logged out last. */
	static app.model.UserSettings loggedOutUser;

	/** A registered user who logged out (More > User Settings > Logout), on the login screen. */
	static MySymptomsActivity loggedOut() throws Exception {
		MySymptomsActivity main = MoreTabTest.moreTab();
		loggedOutUser = SessionManager.getInstance().getCurrentUser();
		MoreTabTest.tap(main, R.id.sl_list, "User Settings");
		MoreTabTest.press(main, "Logout");
		assertTrue(AppDriver.idleUntil(() -> overlay(main) instanceof LoginFragment && overlay(main).getView() != null, 5000));
		return main;
	}

	/** Onboarding's "I already have an account", then the login screen: username, password, "Keep me logged in", Login. */
	static void logIn(MySymptomsActivity main, String username, String password, boolean keep) {
		click(main, R.id.alreadyButton);
		assertTrue(AppDriver.idleUntil(() -> overlay(main) instanceof LoginFragment && overlay(main).getView() != null, 10000));
		View login = overlay(main).getView();
		((EditText) login.findViewById(R.id.usernameAutocomplete)).setText(username);
		((EditText) login.findViewById(R.id.passwordText)).setText(password);
		((CheckBox) login.findViewById(R.id.keepCheckBox)).setChecked(keep);
		login.findViewById(R.id.loginButton).performClick();
	}

	static Fragment overlay(MySymptomsActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.overlay);
	}

	static Fragment terms(MySymptomsActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("terms");
	}

	/** The diary is on screen: no login or onboarding above it. */
	static boolean diaryShown(MySymptomsActivity main) {
		ArrayList stack = main.getStackForTab(MySymptomsActivity.TAB_DIARY);
		return overlay(main) == null && !stack.isEmpty() && stack.get(0) instanceof DiaryPageFragment
				&& ((Fragment) stack.get(0)).getView() != null;
	}

	static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/** The message of the dialog shown last. */
	static String message() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
