package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import analysis.IngestedItemDao;
import analysis.ProductDao;
import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.SyncProduct;
import app.symptoms.DiaryPageFragment;
import app.symptoms.EventFragment;
import app.symptoms.SearchResultsFragment;
import app.symptoms.SymptomEventFragment;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The diary (J15-J19, J24, J51, J55), from the diary tab of a registered user. Items are picked
 * in the organizer's search screen, which the editor's "Add..." row opens; the tests hand the
 * editor the picked item as that screen does (onSelected).
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	private MySymptomsActivity activity;

	/**
	 * A user registered as onboarding leaves one (the user list, the default login and the
	 * account's own database; the cloud part is left out), then the app started from its launcher:
	 * it logs the user in and shows the diary.
	 */
	@Before
	public void startRegisteredUser() throws Exception {
		// app-wide state that an earlier test in this JVM may have changed
		MySymptomsApplication.emailPromptChecked = false;
		MySymptomsApplication.promptsSuppressed = false;
		MySymptomsApplication.syncFailed = false;
		DiaryPageFragment.dedupeStarted = false;
		SessionManager.getInstance().clearSession();
		AppDriver.storedUser("diarytester", "tester@mail.example");
		activity = (MySymptomsActivity) AppDriver.launch();
		waitFor(() -> top() instanceof DiaryPageFragment && diaryList() != null);
	}

	/** J51: a first login shows the usage data notice once; 40 logged events bring the "useful?" prompt. */
	@Test
	public void promptsFollowTheUsersAttributesAndEventCount() {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Usage Data", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		activity.onStep(2);
		idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		SQLiteDatabase db = EncryptedDbAdapter.getInstance().getDatabase();
		for (int i = 0; i < 40; i++) {
			db.execSQL("INSERT INTO ingestedevent (datetime, notes, ingestedeventtype_id, user_id) VALUES (0, '', 1, 1)");
		}
		activity.onStep(1);
		idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quick Question", shadowOf(question).getTitle().toString());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("We'd love your feedback!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(-3, MySymptomsApplication.getInstance().getSettings().reviewAtEventNumber);
	}

	/** J15: the day header and list follow the previous/next buttons; the sync icon shows the status. */
	@Test
	public void dayViewMovesBetweenDays() {
		dismissNotice();
		logEvent("Snack", "Banana");
		View bar = activity.getSupportActionBar().getCustomView();
		TextView day = bar.findViewById(R.id.ddb_diarydate1);
		assertEquals(DateFormat.format("dd", new Date()).toString(), day.getText().toString());
		assertEquals("SNACK", rowText(0, R.id.event_type));
		// the row on screen shows its type and contents beside the icon
		View contents = diaryList().getChildAt(0).findViewById(R.id.event_contents);
		assertTrue(contents.isShown() && contents.getWidth() > 0 && diaryList().getChildAt(0).findViewById(R.id.event_type).getWidth() > 0);

		bar.findViewById(R.id.ddb_rightButton1).performClick();
		idle();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(DateFormat.format("dd", tomorrow).toString(), day.getText().toString());
		assertEquals(0, diaryList().getAdapter().getCount());

		bar.findViewById(R.id.ddb_leftButton1).performClick();
		idle();
		assertEquals("Banana", rowText(0, R.id.event_contents));

		bar.findViewById(R.id.syncButton).performClick();
		idle();
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("Last successful sync:\n\nNever"));
	}

	/** J16: the add button opens the picker; its rows open the editors on the diary's date. */
	@Test
	public void addButtonOpensThePicker() {
		dismissNotice();
		assertTrue(activity.findViewById(R.id.addButton).isShown());
		activity.findViewById(R.id.addButton).performClick();
		idle();
		ListView picker = top().getView().findViewById(R.id.list);
		assertEquals(19, picker.getAdapter().getCount());
		picker.performItemClick(null, 2, 0);
		idle();
		assertTrue(top() instanceof EventFragment);
		assertEquals("Lunch", activity.getSupportActionBar().getTitle().toString());

		activity.handleBack();
		idle();
		picker = top().getView().findViewById(R.id.list);
		picker.performItemClick(null, 13, 0);
		idle();
		assertTrue(top() instanceof SymptomEventFragment);
	}

	/** J17: the screen turns while a meal is open; the meal the user then logs is stored and listed. */
	@Test
	public void mealLoggedAfterTheScreenTurns() {
		dismissNotice();
		openEditor("Lunch");
		activity = AppDriver.rotate(activity);
		waitFor(() -> top() instanceof DiaryPageFragment && diaryList() != null);
		logEvent("Dinner", "Bread");
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingestedevent WHERE deleted=0"));
		assertTrue(listText(R.id.event_contents).contains("Bread"));
	}

	/** J17: a meal with two foods, a drink and a medication; then an edit and a delete. */
	@Test
	public void logEditAndDeleteEvents() {
		dismissNotice();
		logEvent("Lunch", "Bread", "Cheese");
		logEvent("Drink", "Tea");
		logEvent("Medication", "Ibuprofen");
		assertEquals(3, diaryList().getAdapter().getCount());
		assertTrue(listText(R.id.event_contents).contains("Bread\nCheese"));
		assertTrue(listText(R.id.event_contents).contains("Tea"));

		diaryList().performItemClick(null, rowOf("LUNCH"), 0);
		idle();
		addItems((EventFragment) top(), "Tomato");
		clickMenu(R.id.done);
		assertTrue(listText(R.id.event_contents).contains("Bread\nCheese\nTomato"));

		diaryList().performItemClick(null, rowOf("DRINK"), 0);
		idle();
		clickButtonLabelled("DELETE");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(listText(R.id.event_type).contains("DRINK"));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingestedevent WHERE deleted=1"));
	}

	/** J18: a typed serving size is stored for the item and its quantity shows on the item's row. */
	@Test
	public void quantityWithNewServingSize() {
		dismissNotice();
		EventFragment editor = openEditor("Breakfast");
		addItems(editor, "Bread");
		clickButtonLabelled("Quantity");
		View dialog = ((Fragment) activity.getSupportFragmentManager().findFragmentByTag("qty")).getView();
		dialog.findViewById(R.id.saveButton).performClick();
		assertEquals("Please set a quantity!", ShadowToast.getTextOfLatestToast());

		((ListView) dialog.findViewById(R.id.sizeListView)).performItemClick(null, 0, 0);
		EditText size = dialog.findViewById(R.id.sizeEdittext);
		size.setText("1 slice");
		size.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		((EditText) dialog.findViewById(R.id.qtyEditText)).setText("2");
		dialog.findViewById(R.id.saveButton).performClick();
		idle();
		assertNotNull(findButtonLabelled("2 slice"));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM servingsize WHERE name='slice'"));
	}

	/** J17 and J18: Exercise's "Add..." searches the exercises; Stress opens with its item; "whole" shows its amount. */
	@Test
	public void factoryItemsAndSizesTheEditorsLookUp() {
		dismissNotice();
		openEditor("Exercise").getView().findViewById(4).performClick();
		idle();
		assertTrue(AppDriver.texts(top().getView()).contains("Walking"));
		activity.handleBack();
		idle();
		clickMenu(R.id.done);
		logEvent("Stress");
		assertTrue(listText(R.id.event_contents).contains("Stress"));

		openEditor("Breakfast").getView().findViewById(4).performClick();
		idle();
		((EditText) top().getView().findViewById(R.id.search_text)).setText("Egg");
		AppDriver.idleUntil(() -> false, 1000);
		// the Egg row's add icon
		ListView found = top().getView().findViewById(R.id.searchable_list);
		found.getAdapter().getView(OrganizerTest.rowTexts(found).indexOf("Egg"), null, found).findViewById(R.id.addIcon).performClick();
		idle();
		clickButtonLabelled("Quantity");
		View dialog = ((Fragment) activity.getSupportFragmentManager().findFragmentByTag("qty")).getView();
		ListView sizes = dialog.findViewById(R.id.sizeListView);
		assertEquals(2, sizes.getAdapter().getCount());
		sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 0);
		((EditText) dialog.findViewById(R.id.qtyEditText)).setText("1.5");
		dialog.findViewById(R.id.saveButton).performClick();
		idle();
		assertNotNull(findButtonLabelled("1.5 x"));
	}

	/** J19: a photo browsed from the gallery is stored encrypted (AES, the "SC" provider) and linked to the event. */
	@Test
	public void galleryPhotoIsEncryptedAndLinked() throws Exception {
		dismissNotice();
		EventFragment editor = openEditor("Dinner");
		Uri photo = Uri.parse("content://com.example.gallery/photo1");
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg bytes".getBytes()));
		editor.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(photo));

		Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery("SELECT imagename FROM imagetoevent", null);
		assertTrue(c.moveToFirst());
		File file = new File(Environment.getExternalStorageDirectory() + "/mhs/images", c.getString(0));
		c.close();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "SC");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[24], "AES"));
		assertEquals("jpeg bytes", new String(cipher.doFinal(Files.readAllBytes(file.toPath()))));
	}

	/**
	 * J55 and J24: unpaid, the diary shows an ad and the premium bar; paid, neither, and the
	 * search icon's search finds the entries that hold an item.
	 */
	@Test
	public void adsForUnpaidSearchForPaid() {
		dismissNotice();
		logEvent("Lunch", "Apple");
		ViewGroup ads = activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals("Ad", ((AdView) ads.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.premiumBar).getVisibility());

		Calendar year = Calendar.getInstance();
		year.add(Calendar.YEAR, 1);
		new ProductDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository()).insert(
				new SyncProduct(-1, "p1", 0, false, new Date(), "com.teldanex.mysymptoms.sub.premium", "p1m", "", "",
						"P1M", "Google Play", new Date(), year.getTime(), "SUBSCRIPTION_STATE_ACTIVE", 0, false));
		activity.onStep(2);
		activity.onStep(1);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.premiumBar).getVisibility());
		activity.getSupportActionBar().getCustomView().findViewById(R.id.searchButton).performClick();
		// the search view slides in, then the items are flattened on their own thread
		waitFor(() -> AppDriver.count("SELECT count(*) FROM flattened") > 0 && !flattening());
		((EditText) activity.findViewById(R.id.search_text)).setText("app");
		idle();
		ListView results = activity.findViewById(R.id.search_results_list);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		idle();
		assertTrue(top() instanceof SearchResultsFragment);
		ListView found = top().getView().findViewById(R.id.matching_events_list);
		waitFor(() -> found.getAdapter().getCount() == 2);
		assertTrue(found.getAdapter().getItem(1) instanceof app.model.IngestedEvent);
	}

	/** An event saved with no items keeps one placeholder entry and shows its type alone. */
	@Test
	public void emptyEventIsSavedWithoutItems() {
		dismissNotice();
		logEvent("Supplement");
		assertEquals("SUPPLEMENT", rowText(0, R.id.event_type));
		assertEquals("", rowText(0, R.id.event_contents));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingesteddetail WHERE ingesteduuid='-1'"));
	}

	/** Cancelling an edited entry asks to save first; "No" leaves without saving. */
	@Test
	public void unsavedChangesCanBeDiscarded() {
		dismissNotice();
		EventFragment editor = openEditor("Lunch");
		addItems(editor, "Rice");
		clickMenu(R.id.cancel);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to save your changes first?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(top() instanceof DiaryPageFragment);
		assertEquals(0, AppDriver.count("SELECT count(*) FROM ingestedevent"));
	}

	// --- the user's steps

	private EventFragment openEditor(String type) {
		activity.findViewById(R.id.addButton).performClick();
		idle();
		ListView picker = top().getView().findViewById(R.id.list);
		int position = 1;
		while (!type.equals(((model.IconTextRow) picker.getAdapter().getItem(position)).text)) {
			position++;
		}
		picker.performItemClick(null, position, 0);
		idle();
		return (EventFragment) top();
	}

	private void logEvent(String type, String... items) {
		EventFragment editor = openEditor(type);
		if (items.length > 0) {
			addItems(editor, items);
		}
		clickMenu(R.id.done);
	}

	/** The "Add..." row opens the item search; the picked items come back to the editor. */
	private void addItems(EventFragment editor, String... items) {
		editor.getView().findViewById(4).performClick();
		idle();
		for (String name : items) {
			editor.onSelected(item(name));
		}
		activity.handleBack();
		idle();
	}

	private app.model.FoodItem item(String name) {
		ArrayList found = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository())
				.findWhere("name='" + name + "'");
		return (app.model.FoodItem) found.get(0);
	}

	private void dismissNotice() {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) {
			notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		idle();
	}

	private void clickMenu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle();
	}

	private Button findButtonLabelled(String label) {
		return findButton(activity.getWindow().getDecorView(), label);
	}

	private void clickButtonLabelled(String label) {
		findButtonLabelled(label).performClick();
		idle();
	}

	private static Button findButton(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String listText(int id) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < diaryList().getAdapter().getCount(); i++) {
			all.append(rowText(i, id)).append('|');
		}
		return all.toString();
	}

	private int rowOf(String type) {
		for (int i = 0; i < diaryList().getAdapter().getCount(); i++) {
			if (rowText(i, R.id.event_type).equals(type)) {
				return i;
			}
		}
		return -1;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean flattening() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Flattener") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	private static void waitFor(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
