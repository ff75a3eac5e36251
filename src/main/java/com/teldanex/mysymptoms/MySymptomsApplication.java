package com.teldanex.mysymptoms;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import analysis.AppConfigDao;
import app.DatabaseManager;
import app.EncryptedDbAdapter;
import app.model.AppConfig;
import report.EncryptedUserStore;
import report.PrefsUserStore;
import report.UserStore;
import users.User;

import java.util.ArrayList;

/**
 * The application object: app-wide state shared by the screens, the session and the sync
 * worker. getInstance() is valid from onCreate on.
 */
public class MySymptomsApplication extends Application {

	private static final String TAG = "MySymptoms";

	private static MySymptomsApplication instance;

	/**
	 * The activity that is in front: the splash screen first, then the main screen.
	 */
	public Context context;

	/**
	 * The main screen once it is created; dialogs are built on it.
	 */
	public Context appContext;

	/** The app's version name, shown on the More tab and in support emails. */
	public static String appVersion = "";

	/** Set when the user signs up from the intro, cleared by "I already have an account". */
	public static boolean isOptedIn = true;

	/** Set once the analysis licence (v1) is known to be held. */
	public static boolean isInitialized;

	public static boolean syncPaused;
	public static boolean syncFailed;
	public static boolean syncInProgress;
	public static boolean syncPullInProgress;
	public static boolean syncAnimating;
	/** The last sync error message, shown in the diary's sync status. */
	public static String pendingUser;
	public static boolean accountDeleted;
	public static boolean accountResetRequested;
	public static boolean cloudLoginComplete;
	public static boolean emailPromptChecked;
	public static boolean surveyChecked;
	public static boolean promptsSuppressed;
	public static boolean showSurveyPrompt = true;
	public static boolean showIbsSurvey = true;
	public static boolean flagC = true;

	public boolean isPulling;
	public boolean isStarted;

	public static MySymptomsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		appContext = this;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records an error for support; the app goes on.
	 */
	public void reportError(String message) {
		Log.e(TAG, message);
	}

	public void log(String message) {
		Log.i(TAG, message);
	}

	/**
	 * The app's cloud: one host serves accounts, policy documents, clinicians and support files
	 * (syncUrl), the community food database (baseUrl) and sync (SyncCloudWorker.syncBaseUrl). The
	 * setting (Java system property) "mysymptoms.cloud" points it at another host, such as the
	 * local replacement server.
	 */
	public static String syncUrl = System.getProperty("mysymptoms.cloud", "https://api.example");
	public static String baseUrl = syncUrl;

	/** The appconfig row of the open database, as getSettings last read it. */
	public AppConfig settings;

	/** The store that holds the user list: PrefsUserStore, or EncryptedUserStore for cloud accounts. */
	private UserStore preferenceStore;

	public UserStore getPreferenceStore() {
		return preferenceStore;
	}

	public void setPreferenceStore(UserStore store) {
		preferenceStore = store;
	}

	/**
	 * Opens the "DEFAULT" preferences of the store the user was read from (the legacy encrypted
	 * store, or the plain one) and makes that store the preference store. Null if it cannot open.
	 */
	public SharedPreferences getUserPreferences(User user) {
		UserStore store = user.loaded ? new EncryptedUserStore() : new PrefsUserStore();
		try {
			SharedPreferences prefs = store.openPreferences(this, "DEFAULT");
			preferenceStore = store;
			return prefs;
		} catch (Exception e) {
			reportError("preferences: " + e);
			return null;
		}
	}

	/**
	 * The appconfig row of the open database; a database that has none gets one with the
	 * column defaults (no review threshold yet).
	 */
	public AppConfig getSettings() {
		AppConfigDao dao = new AppConfigDao(EncryptedDbAdapter.getInstance().getDatabase());
		ArrayList rows = dao.query(null);
		if (rows.size() > 0) {
			settings = (AppConfig) rows.get(0);
		} else {
			settings = new AppConfig(-1, 0, 1, -2, 0, 0, false, false, 0);
			settings.id = dao.insertInTransaction(settings);
		}
		return settings;
	}

	/**
	 * First stage of the v5.40 update (MigrationTask): brings the legacy "data" database to its
	 * last plain schema and keeps it open (DatabaseManager.database) for the later stages.
	 */
	public int runMigrations(Context context, int step) {
		new DatabaseManager(context).open();
		return Math.max(step, 1);
	}

	/**
	 * The diary report's date range (the user's exportconfig row); a user who has none gets one
	 * for today.
	 */
	public app.model.DateRange getDateRange() {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		analysis.ExportConfigDao dao = new analysis.ExportConfigDao(EncryptedDbAdapter.getInstance().getDatabase());
		for (Object row : dao.query(null)) {
			if (((app.model.DateRange) row).userId == user.id) {
				return (app.model.DateRange) row;
			}
		}
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		day.set(java.util.Calendar.MILLISECOND, 0);
		app.model.DateRange range = new app.model.DateRange(-1, day.getTimeInMillis(), day.getTimeInMillis() + 86399999L, user.id);
		range.id = dao.insert(range);
		return range;
	}

	/**
	 * The reminder notification that ReminderReceiver posts when the reminder's alarm fires. It
	 * opens the app.
	 */
	public android.app.Notification buildReminderNotification(String username, String message, String eventName, int id, long timeOfDay) {
		android.app.NotificationManager manager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new android.app.NotificationChannel("reminders", "Reminders", android.app.NotificationManager.IMPORTANCE_DEFAULT));
		}
		android.content.Intent open = new android.content.Intent(this, SplashActivity.class);
		return new androidx.core.app.NotificationCompat.Builder(this, "reminders")
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle("mySymptoms")
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(android.app.PendingIntent.getActivity(this, id, open, android.app.PendingIntent.FLAG_IMMUTABLE))
				.build();
	}

	/**
	 * The broadcast a reminder's alarm sends: ReminderReceiver posts the notification under the
	 * reminder's id. requestCode tells the reminders' alarms apart.
	 */
	android.app.PendingIntent reminderAlarm(android.app.Notification notification, int id, int requestCode) {
		android.content.Intent intent = new android.content.Intent(this, ReminderReceiver.class);
		intent.putExtra(ReminderReceiver.NOTIFICATION, notification);
		intent.putExtra(ReminderReceiver.NOTIFICATION_ID, id);
		return android.app.PendingIntent.getBroadcast(this, requestCode, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Cancels the reminder alarm set with requestCode.
	 */
	public void cancelAlarm(android.app.Notification notification, int requestCode) {
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(reminderAlarm(notification, requestCode - 10000, requestCode));
	}

	/**
	 * Cancels the alarms of all the current user's reminders (reminders switched off).
	 */
	public void cancelAllReminders() {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		try {
			org.json.JSONObject attribs = new org.json.JSONObject(user.userAttribs);
			org.json.JSONArray reminders = attribs.isNull("reminders") ? new org.json.JSONArray() : attribs.getJSONArray("reminders");
			for (int i = 0; i < reminders.length(); i++) {
				org.json.JSONObject reminder = reminders.getJSONObject(i);
				int id = reminder.getInt("notificationId");
				String eventName = reminder.getString("eventName");
				cancelAlarm(buildReminderNotification(user.username, "Remember to log your " + eventName + "!", eventName, id,
						reminder.getLong("timeOfDay")), id + 10000);
			}
		} catch (org.json.JSONException e) {
			reportError("cancelAllReminders: " + e);
		}
	}

	/**
	 * The queue of requests to the community food database (items shared, votes, reports); null
	 * until the cloud work starts it.
	 */
	public cloud.dalvetec.FoodCloudService reminderStore;

	/** The diary page, while it is open; it shows the sync state. */
	public app.symptoms.DiaryPageFragment syncManager;

	/**
	 * Event photos are encrypted with the "SC" provider (the name Spongy Castle, Bouncy Castle's
	 * Android repackaging, went by): Bouncy Castle's provider, registered under that name.
	 */
	static {
		java.security.Provider bouncyCastle = new org.bouncycastle.jce.provider.BouncyCastleProvider();
		java.security.Provider sc = new java.security.Provider("SC", 1.0, bouncyCastle.getInfo()) {
		};
		sc.putAll(bouncyCastle);
		java.security.Security.addProvider(sc);
	}
	/** The Google Play billing session: the user's subscriptions and the purchase flow. */
	private app.billing.BillingManager billingSession;

	public app.billing.BillingManager getSession() {
		if (billingSession == null) {
			billingSession = new app.billing.BillingManager();
		}
		return billingSession;
	}

	/**
	 * Whether the logged-in user has a cloud account (a local-only user has no password), so that
	 * account changes go straight to the cloud.
	 */
	public boolean isAccountReady() {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		return user != null && user.accessToken != null && user.accessToken.length() > 0;
	}

	/** Why the last sync failed; ITEM_ASSOC when items refer to each other in a cycle. */
	public static sync.ItemMode syncIssue;

	/**
	 * Sends the diary's changes to the cloud when the user has cloud sync on. Called after each
	 * save.
	 */
	public void requestSync() {
		if (prepareSync() && app.account.SessionManager.getInstance().getCurrentUser().dataOptedIn) {
			com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.enqueuePush(this, app.account.SessionManager.createUserRepository(), true, com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.appInstanceId, null);
		}
	}

	/**
	 * A full sync: the server's messages, then the cloud's changes, then the diary's. Also uploads
	 * the shared items that wait for the community food database.
	 */
	public void startSync() {
		if (prepareSync()) {
			com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.enqueueSync(this, app.account.SessionManager.createUserRepository(), false, com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.appInstanceId, null);
			new android.os.Handler(reminderStore.getLooper()).post(reminderStore::syncPending);
		}
	}

	/**
	 * A full sync when the user has cloud sync on, or whenever always is set (e.g. right after
	 * cloud sync was switched off, so the cloud learns of it).
	 */
	public void syncIfNeeded(boolean always) {
		if (prepareSync() && (always || app.account.SessionManager.getInstance().getCurrentUser().dataOptedIn)) {
			startSync();
		}
	}

	/**
	 * Whether a user with a cloud account is logged in (not a local-only one). Starts WorkManager
	 * (the app starts it itself, with no androidx.startup) and the food database queue.
	 */
	private boolean prepareSync() {
		app.model.UserSettings user = app.account.SessionManager.getInstance().getCurrentUser();
		if (syncPaused || user == null || user.username == null || user.accessToken == null) {
			return false;
		}
		com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.syncBaseUrl = syncUrl;
		com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.appVersion = appVersion;
		com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker.appInstanceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		try {
			androidx.work.WorkManager.getInstance(this);
		} catch (IllegalStateException e) {
			androidx.work.WorkManager.initialize(this, new androidx.work.Configuration.Builder().build());
		}
		if (reminderStore == null || !reminderStore.isAlive()) {
			reminderStore = new cloud.dalvetec.FoodCloudService(this);
			reminderStore.start();
		}
		return true;
	}

	/**
	 * The Google Play billing session, as LicenseManager and the upgrade screens call it.
	 */
	public app.billing.BillingManager getBillingManager() {
		return getSession();
	}
}
