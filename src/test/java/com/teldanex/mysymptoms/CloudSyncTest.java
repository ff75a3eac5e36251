package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import analysis.IngestedItemDao;
import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.cloud.client.CloudHttpClient;
import app.cloud.client.UserTokenCache;
import app.symptoms.DiaryPageFragment;
import app.symptoms.EventFragment;
import com.teldanex.mysymptomsbase.synccloud.SyncCloudWorker;
import cloudstub.CloudStub;
import report.UserManager;

/**
 * Cloud sync (J52, J53) against the cloud stand-in, from a user who has just registered through
 * onboarding and logs diary entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	private MySymptomsActivity activity;
	private CloudStub cloud;

	@Before
	public void start() throws Exception {
		MySymptomsApplication.isOptedIn = true;
		MySymptomsApplication.emailPromptChecked = false;
		MySymptomsApplication.syncFailed = false;
		DiaryPageFragment.dedupeStarted = false;
		SessionManager.getInstance().clearSession();
		EncryptedDbAdapter.getInstance().close();
		newProcess();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		cloud = new CloudStub(0, AccountsTest.policies());
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
	}

	@After
	public void stop() {
		cloud.stop();
	}
	/** A diary entry and the analysis settings go to the cloud; the entry comes back when the account logs in on a new install. */
	/** A diary entry goes to the cloud and comes back when the account logs in on a new install. */
	@Test
	public void entryComesBackOnANewInstall() throws Exception {
		register("figtree7");
		// a visit to the Results tab stores the analysis settings, which the sync sends too
		activity.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_RESULTS);
		AppDriver.idleUntil(() -> false, 500);
		assertTrue(AppDriver.count("SELECT count(*) FROM analysisconfig") > 0);
		activity.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_DIARY);
		AppDriver.idleUntil(() -> false, 300);
		logEvent(activity, "Snack", "Banana");
		assertTrue(AppDriver.idleUntil(() -> AppDriver.count("SELECT count(*) FROM ingestedevent WHERE syncstatus=0") == 0
				&& AppDriver.count("SELECT count(*) FROM analysisconfig WHERE syncstatus=0") == 0, 20000));
		String event = text("SELECT uuid FROM ingestedevent");

		// a new install of the app: no databases, no stored users
		android.app.Application app = RuntimeEnvironment.getApplication();
		MySymptomsApplication.getInstance().reminderStore.quit();
		MySymptomsApplication.getInstance().reminderStore = null;
		SessionManager.getInstance().clearSession();
		EncryptedDbAdapter.getInstance().close();
		DiaryPageFragment.dedupeStarted = false;
		MySymptomsApplication.isOptedIn = true;
		newProcess();
		for (String name : new File(app.getApplicationInfo().dataDir, "shared_prefs").list()) {
			app.getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
		}
		for (String name : app.databaseList()) {
			app.deleteDatabase(name);
		}
		activity = (MySymptomsActivity) AppDriver.launch();
		AccountsTest.logIn(activity, "figtree7", "Secret12", false);
		assertTrue(AppDriver.idleUntil(() -> top() instanceof DiaryPageFragment && diaryList() != null, 20000));
		assertTrue(AppDriver.idleUntil(() -> AppDriver.count("SELECT count(*) FROM ingestedevent WHERE deleted=0") == 1, 20000));
		// the day's page from its start (the one opened at start-up begins at the time of start)
		android.view.View bar = activity.getSupportActionBar().getCustomView();
		bar.findViewById(R.id.ddb_leftButton1).performClick();
		bar.findViewById(R.id.ddb_rightButton1).performClick();
		AppDriver.idleUntil(() -> false, 300);
		assertEquals("SNACK", rowText(0, R.id.event_type));
		assertEquals(event, text("SELECT uuid FROM ingestedevent"));
		// the entry names the factory item by the uuid that it has on every install
		assertEquals("Banana", rowText(0, R.id.event_contents));
	}

	/** J53: the cloud's service message is shown with the sync that follows registration. */
	@Test
	public void serviceMessageIsShown() throws Exception {
		cloud.postServiceMessage("The cloud is down for maintenance on Sunday.");
		register("figtree8");
		assertTrue(AppDriver.idleUntil(() -> dialogWith("maintenance on Sunday") != null, 20000));
	}

	/** J53: a diagnostics request among the user's messages is answered at the next start, and the sync goes on. */
	@Test
	public void diagnosticsRequestIsAnswered() throws Exception {
		register("figtree5");
		AppDriver.idleUntil(() -> !MySymptomsApplication.syncInProgress, 20000);
		cloud.postUserMessage("figtree5", "INSTRUCTION:DIAGNOSTICS:[\"ingestedevent\",\"nosuchtable\"]");
		newProcess();
		activity = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> {
			synchronized (cloud) {
				return cloud.received.toString().contains("nosuchtable");
			}
		}, 20000));
		// then the pull, and the push of the config that notes the message as handled
		CloudHttpClient client = new CloudHttpClient(SessionManager.createUserRepository());
		assertTrue(AppDriver.idleUntil(() -> {
			try {
				return client.getWithRetry(MySymptomsApplication.syncUrl, "/private/config", true, null).toString().contains("userMessageId");
			} catch (Exception e) {
				return false;
			}
		}, 20000));
	}

	/** J53: after the password was changed on another device, the cloud refuses this one and logs the user out. */
	@Test
	public void refusedPasswordLogsOut() throws Exception {
		register("figtree9");
		AppDriver.idleUntil(() -> !MySymptomsApplication.syncInProgress, 20000);
		new CloudHttpClient(SessionManager.createUserRepository()).putWithRetry(MySymptomsApplication.syncUrl, "/private/account/figtree9",
				"{\"username\":\"figtree9\",\"password\":\"" + new CloudHttpClient(null).hashSha256("Changed34") + "\",\"clinician\":false}", true);
		// a later run of the app holds no token yet
		newProcess();
		logEvent(activity, "Snack", "Banana");
		assertTrue(AppDriver.idleUntil(() -> dialogWith("Please log in again") != null, 20000));
		assertNull(new UserManager(activity).getDefaultLoginUser());
		dialogWith("Please log in again").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.overlay) != null, 10000));
	}

	/** With the cloud out of reach the entry stays unsynced and the diary's sync status tells so. */
	@Test
	public void unreachableCloudLeavesEntryUnsynced() throws Exception {
		register("figtree6");
		AppDriver.idleUntil(() -> !MySymptomsApplication.syncInProgress, 20000);
		cloud.stop();
		logEvent(activity, "Snack", "Banana");
		assertTrue(AppDriver.idleUntil(() -> MySymptomsApplication.syncFailed, 20000));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingestedevent WHERE syncstatus=0"));
		android.widget.ImageView icon = activity.getSupportActionBar().getCustomView().findViewById(R.id.syncButton);
		assertTrue(AppDriver.idleUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.sync_error, 5000));
	}

	/** What a new process of the app starts without: the cloud tokens and the sync worker's thread. */
	private static void newProcess() throws Exception {
		UserTokenCache.getUserInstance().token = null;
		app.cloud.client.ClientTokenCache.getInstance().token = null;
		java.lang.reflect.Field thread = SyncCloudWorker.class.getDeclaredField("syncThread");
		thread.setAccessible(true);
		if (thread.get(null) != null) {
			((android.os.HandlerThread) thread.get(null)).quit();
			thread.set(null, null);
		}
	}

	// --- the user's steps

	private void register(String username) {
		activity = (MySymptomsActivity) AppDriver.launch();
		AccountsTest.register(activity, username, "Secret12", username + "@mail.example");
		AppDriver.idleUntil(() -> AccountsTest.page(activity).findViewById(R.id.closeButton) != null, 10000);
		AccountsTest.page(activity).findViewById(R.id.closeButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> top() instanceof DiaryPageFragment && diaryList() != null, 10000));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) {
			notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
	}

	/** The add button's picker opens the event's editor; the item comes back from the search screen. */
	static void logEvent(MySymptomsActivity activity, String type, String item) {
		activity.findViewById(R.id.addButton).performClick();
		AppDriver.idleUntil(() -> false, 200);
		ListView picker = MoreTabTest.top(activity).getView().findViewById(R.id.list);
		int position = 1;
		while (!type.equals(((model.IconTextRow) picker.getAdapter().getItem(position)).text)) {
			position++;
		}
		picker.performItemClick(null, position, 0);
		AppDriver.idleUntil(() -> false, 200);
		EventFragment editor = (EventFragment) MoreTabTest.top(activity);
		editor.getView().findViewById(4).performClick();
		AppDriver.idleUntil(() -> false, 200);
		ArrayList found = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository())
				.findWhere("name='" + item + "'");
		editor.onSelected((app.model.FoodItem) found.get(0));
		activity.handleBack();
		AppDriver.idleUntil(() -> false, 200);
		shadowOf(activity).clickMenuItem(R.id.done);
		AppDriver.idleUntil(() -> false, 200);
	}

	// --- what the user sees

	private Fragment top() {
		ArrayList stack = activity.getStackForTab(activity.currentTab);
		return stack.isEmpty() ? null : (Fragment) stack.get(stack.size() - 1);
	}

	private ListView diaryList() {
		return activity.findViewById(R.id.list1);
	}

	private String rowText(int position, int id) {
		ListView list = diaryList();
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The dialog on screen whose message has the text, or null. */
	private static AlertDialog dialogWith(String text) {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static String text(String sql) {
		Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}
}
