package com.teldanex.mysymptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.screens.PurchaseSubscriptionFragment;
import app.screens2.CategoryListFragment;
import app.startup.LegacyUpgradeFragment;
import app.startup.LoginFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import onboarding.OnboardingFragment;
import report.PrefsUserStore;
import report.UserStore;
import users.User;

import app.symptoms.DiaryPageFragment;
import app.symptoms.StepListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The main screen: a TabHost with one fragment stack per tab. All tabs share the tabcontent
 * container; the top fragment of the current tab's stack is the one shown. Screens that stand
 * outside the tabs (onboarding, login) are shown in the overlay container above them.
 */
public class MySymptomsActivity extends AppCompatActivity implements StepListener {

	public static final String TAB_DIARY = "TAB_DIARY";
	public static final String TAB_ORGANIZER = "TAB_ORGANIZER";
	public static final String TAB_ADD = "TAB_ADD";
	public static final String TAB_RESULTS = "TAB_RESULTS";
	public static final String TAB_MORE = "TAB_MORE";

	public static Typeface regularTypeface;
	public static Typeface condensedTypeface;
	public static Typeface lightTypeface;
	public static String packageName;
	/** This build sells through Google Play, so store links go to Play. */
	public static boolean initialized;
	/** Progress counter of ProgressIncrementRunnable. */
	public static int defaultLimit;

	public TabHost tabHost;
	public String currentTab = TAB_DIARY;
	public String lastTab = TAB_DIARY;
	public Date selectedDate = today();
	public boolean authPending;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Runnable refreshRunnable = new ProgressIncrementRunnable(this);

	private final HashMap<String, ArrayList<Fragment>> stacks = new HashMap<>();
	/** The fragment in the overlay container, or null (the add button hides while there is one). */
	Fragment overlayFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// each create starts the tabs' stacks again (finishLogin), so the screens the system saved
		// are not restored: they would come back without their callers, hidden below the diary
		super.onCreate(null);
		packageName = getPackageName();
		initialized = true;
		regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
		condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		MySymptomsApplication.getInstance().context = this;
		MySymptomsApplication.getInstance().appContext = this;

		setContentView(R.layout.main);
		View rootView = findViewById(R.id.root);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, rootView));

		tabHost = findViewById(R.id.tabhost);
		tabHost.setup();
		addTab(TAB_DIARY, "Diary", new MainTabContentFactoryA(this));
		addTab(TAB_ORGANIZER, "Organizer", new MainTabContentFactoryB(this));
		// the add button covers this tab
		addTab(TAB_ADD, "", new MainTabContentFactoryC(this));
		addTab(TAB_RESULTS, "Results", new MainTabContentFactoryD(this));
		addTab(TAB_MORE, "More", new MainTabContentFactoryE(this));
		tabHost.setOnTabChangedListener(new MainTabChangeListener(this));
		analytics = FirebaseAnalytics.getInstance(this);
		// Play billing: restores purchases and acknowledges new ones
		MySymptomsApplication.getInstance().getSession().connect(this);
		SessionManager.getInstance().startSession(this);
	}

	private void addTab(String tag, String label, TabHost.TabContentFactory factory) {
		stacks.put(tag, new ArrayList<Fragment>());
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(label).setContent(factory));
	}

	@Override
	public void onBackPressed() {
		if (stacks.get(currentTab).size() > 1) {
			handleBack();
		} else {
			moveTaskToBack(true);
		}
	}

	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public ArrayList getStackForTab(String tag) {
		return stacks.get(tag);
	}

	public TabWidget getTabListener() {
		return tabHost.getTabWidget();
	}

	/**
	 * Pushes a fragment on the current tab's stack and shows it in place of the one below.
	 */
	public void showFragment(Fragment fragment, boolean addToStack) {
		showFragmentWithAnim(fragment, addToStack, 0, 0);
	}

	/**
	 * As showFragment, with enter and exit animations; -1 or 0 means none. Some callers pass an
	 * animation by the number it had in an earlier build of the resources; a number that is no
	 * animation in this build is left out.
	 */
	public void showFragmentWithAnim(Fragment fragment, boolean addToStack, int enterAnim, int exitAnim) {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(animOrNone(enterAnim), animOrNone(exitAnim));
		if (!stack.isEmpty()) {
			Fragment top = stack.get(stack.size() - 1);
			ft.remove(top);
			if (!addToStack) {
				stack.remove(stack.size() - 1);
			}
		}
		stack.add(fragment);
		ft.add(R.id.tabcontent, fragment);
		ft.commitAllowingStateLoss();
	}

	private int animOrNone(int id) {
		if (id <= 0) {
			return 0;
		}
		try {
			return "anim".equals(getResources().getResourceTypeName(id)) ? id : 0;
		} catch (Resources.NotFoundException e) {
			return 0;
		}
	}

	/**
	 * Goes back one screen in the current tab (the back key on a tab's first screen sends the app
	 * to the background).
	 */
	public void handleBack() {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		if (stack.size() > 1) {
			popFragmentsFromTop(1);
		}
	}

	/**
	 * Removes the given number of screens from the top of the current tab's stack (never its
	 * first one) and shows the one then on top.
	 */
	public void popFragmentsFromTop(int count) {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		popFragmentsTo(Math.max(stack.size() - 1 - count, 0));
	}

	/**
	 * Removes every screen above the given stack index in the current tab and shows that one.
	 */
	public void popFragmentsTo(int index) {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		if (index >= stack.size() - 1) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(stack.get(stack.size() - 1));
		while (stack.size() > index + 1) {
			stack.remove(stack.size() - 1);
		}
		ft.add(R.id.tabcontent, stack.get(index));
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows a screen that stands above the tabs (onboarding, login), in place of any before it.
	 */
	void showOverlayFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (overlayFragment != null) {
			ft.remove(overlayFragment);
		}
		overlayFragment = fragment;
		findViewById(R.id.addButton).setVisibility(View.GONE);
		ft.add(R.id.overlay, fragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Removes the screen above the tabs, if there is one.
	 */
	void removeOverlayFragment() {
		if (overlayFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(overlayFragment).commitAllowingStateLoss();
			overlayFragment = null;
			findViewById(R.id.addButton).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the loading overlay while an account's database opens.
	 */
	public void scheduleOverlay() {
		findViewById(R.id.loadingOverlay).setVisibility(View.VISIBLE);
	}

	public void hideLoadingOverlay() {
		findViewById(R.id.loadingOverlay).setVisibility(View.GONE);
	}


	/** Usage analytics; fragments report their screens to it while the user shares usage data. */
	public FirebaseAnalytics analytics;

	/** The session ends after this long without a touch (SessionTimeoutRunnable). */
	private static final long SESSION_TIMEOUT_MILLIS = 15 * 60 * 1000;
	private final Handler timeoutHandler = new Handler(Looper.getMainLooper(), new NoOpMessageCallback());
	private final Runnable sessionTimeout = new SessionTimeoutRunnable();

	/**
	 * The session's user is loaded without a login (sync paused): the diary opens on it.
	 */
	public void initializeSession() {
		SessionManager.getInstance().notifyReady();
		finishLogin();
	}

	/**
	 * The account's database is open: the login or onboarding screen goes, each tab gets its first
	 * screen and the diary shows.
	 */
	public void finishLogin() {
		hideLoadingOverlay();
		removeOverlayFragment();
		tabHost.setCurrentTabByTag(TAB_DIARY);
		showFragment(DiaryPageFragment.newInstance(this, selectedDate), false);
		// the Organizer tab's first screen, shown when that tab is chosen
		getStackForTab(TAB_ORGANIZER).clear();
		getStackForTab(TAB_ORGANIZER).add(new CategoryListFragment());
		// the More tab's first screen, shown when that tab is chosen
		getStackForTab(TAB_MORE).clear();
		getStackForTab(TAB_MORE).add(new app.screens.MoreFragment());
		// the Results tab's first screen, shown when that tab is chosen
		getStackForTab(TAB_RESULTS).clear();
		getStackForTab(TAB_RESULTS).add(new app.results.LightResultsFragment());
		findViewById(R.id.addButton).setOnClickListener(new DiaryTabClickListener(this));
		restartSessionTimeout();
		// a session opens: the cloud's changes come in
		MySymptomsApplication.getInstance().syncIfNeeded(false);
	}

	/**
	 * Shows the screen for a user with no open account: onboarding (registration) for a new user,
	 * the login screen for one who has an account (isOptedIn false).
	 */
	public void showSettingsFragment(boolean keepLoggedIn) {
		if (MySymptomsApplication.isOptedIn) {
			showOverlayFragment(new OnboardingFragment());
		} else {
			LoginFragment login = new LoginFragment();
			login.activity = this;
			login.setKeepLoggedIn(keepLoggedIn);
			showOverlayFragment(login);
		}
	}

	/**
	 * Shows again the screen that fits isOptedIn (after it changed).
	 */
	public void resetOverlayFragments() {
		showSettingsFragment(false);
	}

	/**
	 * Shows the upgrade notice to the legacy local user "You", who can register or keep the local
	 * account.
	 */
	public void showSyncFragment(User account, SharedPreferences prefs, ArrayList accounts) {
		LegacyUpgradeFragment notice = new LegacyUpgradeFragment();
		notice.selectedAccount = account;
		notice.mainActivity = this;
		notice.prefs = prefs;
		notice.accounts = accounts;
		showOverlayFragment(notice);
	}

	/**
	 * After the upgrade notice: the local account was kept (its database is open), or the user
	 * registers an account.
	 */
	public void showPasscodeScreen(boolean localAccountKept, User account) {
		if (localAccountKept) {
			SessionManager.getInstance().notifyReady();
			finishLogin();
		} else {
			MySymptomsApplication.isOptedIn = true;
			showSettingsFragment(false);
		}
	}

	/**
	 * Removes the subscription offer when it stands on its own in the activity; in onboarding it is
	 * a page of the pager and goes with it.
	 */
	public void removeOfferFragment() {
		Fragment offer = PurchaseSubscriptionFragment.instance;
		if (offer != null && offer.isAdded() && offer.getParentFragmentManager() == getSupportFragmentManager()) {
			getSupportFragmentManager().beginTransaction().remove(offer).commitAllowingStateLoss();
		}
	}

	/**
	 * Ends the session: the account's database closes and the tabs lose their screens, so that
	 * startSession builds them again.
	 */
	public void resetSessionState() {
		timeoutHandler.removeCallbacks(sessionTimeout);
		SessionManager.getInstance().clearSession();
		EncryptedDbAdapter.getInstance().close();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (ArrayList<Fragment> stack : stacks.values()) {
			for (Fragment fragment : stack) {
				ft.remove(fragment);
			}
			stack.clear();
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Logout (and after the account was deleted): the account no longer opens at start, the
	 * session ends and the login screen shows.
	 */
	public void resetAccount() {
		try {
			UserStore store = new PrefsUserStore();
			store.openPreferences(this, "DEFAULT");
			store.removeSetting("defaultLoginUser");
		} catch (Exception e) {
			e.printStackTrace();
		}
		MySymptomsApplication.isOptedIn = false;
		resetSessionState();
		SessionManager.getInstance().startSession(this);
	}

	/**
	 * The encrypted user store's key needs the device credential: asks for it, or for a screen
	 * lock when the device has none. onActivityResult gets the answer (request code 1).
	 */
	public void showAuthenticationScreen() {
		if (authPending) {
			return;
		}
		authPending = true;
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mainHandler.post(km.isDeviceSecure() ? new CredentialRequiredDialogRunnable(this) : new LockScreenRequiredRunnable(this));
	}

	/**
	 * The device credential screen answered: once confirmed, the session starts again; otherwise
	 * it is asked for again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				SessionManager.getInstance().startSession(this);
			} else {
				showAuthenticationScreen();
			}
		}
	}

	/**
	 * Tells the user that the account's secure storage could not be opened.
	 */
	public void showAccountSecurityMessage(String message) {
		showMessageOnUi(this, "Account security", message != null ? message : "mySymptoms couldn't open the secure storage of your account.");
	}

	/**
	 * Shows a message with a Close button, from any thread.
	 */
	public static void showMessageOnUi(Activity activity, String title, String message) {
		activity.runOnUiThread(new ErrorDialogRunnable(activity, title, message));
	}

	/**
	 * A message about the account with one button that closes it.
	 */
	public void showAccountDialog(String title, String message, String button) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, new MainNoOpClickListener(this))
				.show();
	}

	/**
	 * Sets a daily alarm for each of the current user's reminders (userAttribs "reminders"), when
	 * reminders are on (remindersOn.remindersOnValue). Each alarm has the request code
	 * notificationId + 10000 and fires at the reminder's time of day, from the next one to come.
	 */
	public void scheduleReminders() {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		MySymptomsApplication app = MySymptomsApplication.getInstance();
		try {
			org.json.JSONObject attribs = new org.json.JSONObject(user.userAttribs);
			if (!attribs.has("remindersOn") || !attribs.getJSONObject("remindersOn").getBoolean("remindersOnValue")
					|| attribs.isNull("reminders")) {
				return;
			}
			org.json.JSONArray reminders = attribs.getJSONArray("reminders");
			android.app.AlarmManager alarmManager = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
			for (int i = 0; i < reminders.length(); i++) {
				org.json.JSONObject reminder = reminders.getJSONObject(i);
				long timeOfDay = reminder.getLong("timeOfDay");
				String eventName = reminder.getString("eventName");
				int id = reminder.getInt("notificationId");
				java.util.Calendar time = java.util.Calendar.getInstance();
				time.setTimeInMillis(timeOfDay);
				java.util.Calendar next = java.util.Calendar.getInstance();
				next.set(java.util.Calendar.HOUR_OF_DAY, time.get(java.util.Calendar.HOUR_OF_DAY));
				next.set(java.util.Calendar.MINUTE, time.get(java.util.Calendar.MINUTE));
				next.set(java.util.Calendar.SECOND, 0);
				next.set(java.util.Calendar.MILLISECOND, 0);
				if (next.getTimeInMillis() <= System.currentTimeMillis()) {
					next.add(java.util.Calendar.DATE, 1);
				}
				android.app.Notification notification = app.buildReminderNotification(user.username,
						"Remember to log your " + eventName + "!", eventName, id, timeOfDay);
				alarmManager.setRepeating(android.app.AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
						android.app.AlarmManager.INTERVAL_DAY, app.reminderAlarm(notification, id, id + 10000));
			}
		} catch (org.json.JSONException e) {
			app.reportError("scheduleReminders: " + e);
		}
	}

	/**
	 * Records the user's answer to a research study prompt in userAttribs "researchStudies" (the
	 * list More > Research Studies shows): the study named title, with its link, joined at
	 * optInDate, or listed to join later when optInDate is null. Then syncs the config.
	 */
	public void optInResearchStudy(String title, String link, String extra, Date optInDate) {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		try {
			org.json.JSONObject attribs = new org.json.JSONObject(user.userAttribs);
			org.json.JSONArray studies = attribs.has("researchStudies") ? attribs.getJSONArray("researchStudies") : new org.json.JSONArray();
			org.json.JSONObject study = null;
			for (int i = 0; i < studies.length(); i++) {
				if (studies.getJSONObject(i).getString("name").equalsIgnoreCase(title)) {
					study = studies.getJSONObject(i);
				}
			}
			if (study == null) {
				study = new org.json.JSONObject();
				study.put("name", title);
				studies.put(study);
			}
			study.put("link", link);
			study.put("optInDate", optInDate != null ? optInDate.getTime() : 0);
			study.put("optOutDate", 0);
			attribs.put("researchStudies", studies);
			user.userAttribs = attribs.toString();
			app.account.SessionManager.getInstance().setCurrentUser(user);
			MySymptomsApplication.getInstance().requestSync();
		} catch (org.json.JSONException e) {
			MySymptomsApplication.getInstance().reportError("optInResearchStudy: " + e);
		}
	}

	/**
	 * The diary's previous (1) or next (2) day button or swipe: the diary shows that day.
	 */
	@Override
	public void onStep(int stepNo) {
		Calendar day = Calendar.getInstance();
		day.setTime(selectedDate);
		day.add(Calendar.DATE, stepNo == 1 ? -1 : 1);
		selectedDate = day.getTime();
		ArrayList stack = getStackForTab(TAB_DIARY);
		((DiaryPageFragment) stack.get(0)).reloadLater();
	}

	/**
	 * Goes back to the diary page, on the day of the given date.
	 */
	public void showDiaryForDate(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		selectedDate = day.getTime();
		tabHost.setCurrentTabByTag(TAB_DIARY);
		popFragmentsTo(0);
	}

	/**
	 * The session was ended from outside (idle timeout, password refused by the cloud): OK starts
	 * a new session, which asks for the login again where the account needs it.
	 */
	public void showKickoutDialog(String title, String message, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton("OK", new ConfirmActionListener(this));
		if (cancelable) {
			builder.setNegativeButton("Cancel", new MainCancelClickListener(this));
		}
		builder.show();
	}

	/**
	 * Starts the 15 minutes again, while an account is open.
	 */
	private void restartSessionTimeout() {
		timeoutHandler.removeCallbacks(sessionTimeout);
		if (SessionManager.getInstance().getCurrentUser() != null) {
			timeoutHandler.postDelayed(sessionTimeout, SESSION_TIMEOUT_MILLIS);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		restartSessionTimeout();
	}

	/**
	 * Takes the sync worker's broadcasts: the sync state the diary shows, the server's and the
	 * user's messages, errors, and the kick-out after the cloud refused the stored password.
	 * Messages are shown on the main screen once it is up.
	 */
	public static class ResponseReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			Bundle state = intent.getBundleExtra("SYNC_MESSAGE");
			if (state != null) {
				if (state.containsKey("IS_SYNCING")) {
					MySymptomsApplication.syncInProgress = state.getBoolean("IS_SYNCING");
				}
				if (state.containsKey("IS_SYNC_ERROR")) {
					MySymptomsApplication.syncFailed = state.getBoolean("IS_SYNC_ERROR");
				}
				if (state.containsKey("SYNC_ERROR_MESSAGE")) {
					MySymptomsApplication.pendingUser = state.getString("SYNC_ERROR_MESSAGE");
				}
				if (state.containsKey("SYNC_ERROR_TYPE")) {
					MySymptomsApplication.syncIssue = (sync.ItemMode) state.getSerializable("SYNC_ERROR_TYPE");
				}
				if (state.containsKey("REFRESH_USERSESSION")) {
					app.account.SessionManager.getInstance().refreshCurrentUser();
				}
			}
			if (!(MySymptomsApplication.getInstance().appContext instanceof MySymptomsActivity)) {
				return;
			}
			MySymptomsActivity activity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
			if (intent.hasExtra("REFRESH_SYNC_STATUS_UI")) {
				// the diary shows the sync state, and after a pull the entries it brought
				ArrayList diary = activity.getStackForTab(TAB_DIARY);
				Object top = diary.isEmpty() ? null : diary.get(diary.size() - 1);
				if (top instanceof DiaryPageFragment && ((Fragment) top).getView() != null) {
					((DiaryPageFragment) top).refreshDiary();
				}
			}
			String message = intent.getStringExtra("SERVICE_MESSAGE");
			// a service message is shown once; the app config keeps the id of the last one shown
			if (message != null && message.trim().length() > 0
					&& intent.getIntExtra("SERVICE_MESSAGE_ID", -1) > MySymptomsApplication.getInstance().getSettings().serviceMessageId) {
				app.model.AppConfig settings = MySymptomsApplication.getInstance().settings;
				settings.serviceMessageId = intent.getIntExtra("SERVICE_MESSAGE_ID", -1);
				new analysis.AppConfigDao(app.EncryptedDbAdapter.getInstance().getDatabase()).updateInTransaction(settings);
				new ErrorDialogRunnable(activity, "mySymptoms", message).run();
			}
			message = intent.getStringExtra("USER_MESSAGE");
			app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
			if (message != null && message.trim().length() > 0 && user != null) {
				// shown once too; the user's attributes keep the id, as for diagnostics messages
				try {
					org.json.JSONObject attribs = new org.json.JSONObject(user.userAttribs != null ? user.userAttribs : "{}");
					long id = intent.getLongExtra("USER_MESSAGE_ID", -1);
					if (id > attribs.optLong("userMessageId", -1)) {
						attribs.put("userMessageId", id);
						user.userAttribs = attribs.toString();
						app.account.SessionManager.getInstance().saveCurrentUser();
						new ErrorDialogRunnable(activity, "Message", message).run();
					}
				} catch (org.json.JSONException e) {
					MySymptomsApplication.getInstance().reportError("user message: " + e);
				}
			}
			message = intent.getStringExtra("ERROR_MESSAGE");
			if (message != null) {
				new ErrorDialogRunnable(activity, "Sync Error", message).run();
			}
			if (intent.hasExtra("KICK_USER_OUT")) {
				activity.showKickoutDialog(null, "Your password was not accepted by the mySymptoms cloud. It may have been changed on another device.\n\nPlease log in again.", false);
			}
		}
	}

	/**
	 * Midnight at the start of today: the diary shows the day that starts at selectedDate.
	 */
	private static Date today() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTime();
	}

	/**
	 * The period toggles of the results charts sit in a RadioGroup, which hears only its radio
	 * buttons: a tapped toggle is checked in its group here (android:onClick in their layouts).
	 */
	public void onToggle(View view) {
		((android.widget.RadioGroup) view.getParent()).check(view.getId());
	}

	/**
	 * The Up arrow that the screens turn on: an editor that can be reset (app.startup.Resettable)
	 * asks about unsaved changes itself; any other screen goes back one.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		ArrayList<Fragment> stack = stacks.get(currentTab);
		if (!stack.isEmpty() && stack.get(stack.size() - 1) instanceof app.startup.Resettable) {
			((app.startup.Resettable) stack.get(stack.size() - 1)).reset();
		} else {
			handleBack();
		}
		return true;
	}
}
