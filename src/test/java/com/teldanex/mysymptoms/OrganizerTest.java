package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.model.FoodItem;
import app.screens2.CategoryListFragment;
import app.screens2.ItemDetailFragment;
import app.screens2.NewSearchFragment;
import app.screens2.LoopDetailFragment;
import app.screens2.LoopIssueFragment;
import app.screens2.ReportItemFragment;
import app.screens2.SymptomEditFragment;
import app.screens2.SymptomOrganizerFragment;

import cloudstub.CloudStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The organizer and the food database, from the Organizer tab of a newly registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizerTest {

	/** One cloud for the class: the app keeps its client token for the process. */
	private static CloudStub cloud;
	private MySymptomsActivity main;

	@BeforeClass
	public static void startCloud() throws Exception {
		cloud = new CloudStub(0, AccountsTest.policies());
	}

	@AfterClass
	public static void stopCloud() {
		cloud.stop();
	}

	/** J25: the Organizer tab lists the categories (no Stressors, no Period) and Symptoms; Foods opens its search. */
	@Test
	public void browseCategories() throws Exception {
		start("orgbrowse");
		List<String> rows = rowTexts(list(R.id.so_list));
		assertTrue(rows.contains("Foods") && rows.contains("Drinks") && rows.contains("Symptoms"));
		assertFalse(rows.contains("Stressors") || rows.contains("Period"));
		tapRow(list(R.id.so_list), "Foods");
		assertTrue(top() instanceof NewSearchFragment);
		assertEquals("Foods", main.getSupportActionBar().getTitle().toString());
	}

	/** J26: own items and favourites are searched locally; a shared item is found online and imported with a tap. */
	@Test
	public void searchAndImportOnlineItem() throws Exception {
		start("orgsearch");
		long foods = categoryId("Foods");
		share("0f7e1c2a-1111-4000-8000-000000000001", "Quinoa Crunch", foods);
		tapRow(list(R.id.so_list), "Foods");
		search("Quinoa");
		assertTrue(AppDriver.idleUntil(() -> names(list(R.id.searchable_list)).contains("Quinoa Crunch"), 10000));
		tapRow(list(R.id.searchable_list), "Quinoa Crunch");
		assertTrue(AppDriver.idleUntil(() -> top() instanceof ItemDetailFragment, 10000));
		assertNotNull(itemNamed("Quinoa Crunch"));
		main.handleBack();
		idle(300);
		search("Quin");
		assertTrue(AppDriver.idleUntil(() -> names(list(R.id.searchable_list)).contains("Quinoa Crunch"), 5000));
	}

	/** The food database is down: the search says so and the list stays usable. */
	@Test
	public void onlineSearchWithServerDown() throws Exception {
		start("orgdown");
		tapRow(list(R.id.so_list), "Foods");
		// nothing answers at the food database's address
		MySymptomsApplication.baseUrl = "http://127.0.0.1:9";
		search("Zzyzx");
		assertTrue(AppDriver.idleUntil(() -> "Sorry - cloud database currently unavailable".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue(names(list(R.id.searchable_list)).contains("No results found"));
	}

	/** J28: an item kept private, then a recipe of it (with a quantity) and of a new item that is shared. */
	@Test
	public void createItemAndRecipe() throws Exception {
		start("orgrecipe");
		createItem("Oat milk", false);
		FoodItem oatMilk = itemNamed("Oat milk");
		assertNotNull(oatMilk);
		assertEquals(0, oatMilk.cloudStatus);

		tapRow(list(R.id.so_list), "Foods");
		search("Porridge");
		main.findViewById(R.id.addRecipeButton).performClick();
		idle(300);
		addIngredient("Oat milk", "2");
		addIngredient("Porridge oats", null);
		menu(R.id.done);
		FoodItem porridge = itemNamed("Porridge");
		assertNotNull(porridge);
		assertEquals(2, porridge.ingredientCount);
		assertTrue(porridge.ingredientNames, porridge.ingredientNames.contains("Oat milk"));
		assertEquals(app.model.CloudStatus.QUARANTINE.ordinal(), itemNamed("Porridge oats").cloudStatus);
	}

	/** An item without a name is not saved; with a name and a brand typed into their fields, it is. */
	@Test
	public void itemWithEmptyNameIsRefused() throws Exception {
		start("orgempty");
		tapRow(list(R.id.so_list), "Drinks");
		main.findViewById(R.id.addItemButton).performClick();
		idle(300);
		menu(R.id.done);
		assertEquals("Please provide a name", ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof ItemDetailFragment);
		for (int id : new int[] {R.id.rit_text, R.id.autocomplete}) {
			EditText field = (EditText) editorView(id);
			SymptomsTest.fullWidth(field);
			field.performClick();
			field.setText(id == R.id.rit_text ? "Oat latte" : "Corner Cafe");
		}
		menu(R.id.done);
		dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Corner Cafe", itemNamed("Oat latte").brand);
	}

	/** J30: on an item from the food database the user votes yes and reports it; both reach the food database. */
	@Test
	public void voteAndReportItem() throws Exception {
		start("orgvote");
		String id = "0f7e1c2a-2222-4000-8000-000000000002";
		share(id, "Spelt Flakes", categoryId("Foods"));
		tapRow(list(R.id.so_list), "Foods");
		search("Spelt");
		assertTrue(AppDriver.idleUntil(() -> names(list(R.id.searchable_list)).contains("Spelt Flakes"), 10000));
		tapRow(list(R.id.searchable_list), "Spelt Flakes");
		assertTrue(AppDriver.idleUntil(() -> top() instanceof ItemDetailFragment, 10000));
		editorView(R.id.yes_button).performClick();
		assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
		editorView(R.id.report_button).performClick();
		idle(300);
		assertTrue(top() instanceof ReportItemFragment);
		((EditText) top().getView().findViewById(R.id.edittext)).setText("Not a flake");
		top().getView().findViewById(R.id.sendreport).performClick();
		assertTrue(AppDriver.idleUntil(() -> cloud.received.toString().contains("Not a flake"), 10000));
		assertTrue(cloud.received.toString().contains(id));
		assertTrue(AppDriver.idleUntil(() -> {
			try {
				return new JSONObject(call("GET", "/public/item/ss/" + id, null, "Bearer " + clientToken())).getInt("accuracy") == 1;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}

	/** J31: two items of the same name are merged into the one kept; its diary uses stay. */
	@Test
	public void mergeDuplicates() throws Exception {
		start("orgdupes");
		createItem("Rice cake", false);
		createItem("Rice cake", false);
		assertEquals(2, itemsNamed("Rice cake").size());
		tapRow(list(R.id.so_list), "Foods");
		search("Rice cake");
		tapRow(list(R.id.searchable_list), "Rice cake");
		assertTrue(top() instanceof ItemDetailFragment);
		// no row of the editor offers 1003 (duplicates); the editor's own handler is the way in
		((ItemDetailFragment) top()).showPage(1003);
		idle(500);
		// back from another tab, the duplicates are listed again
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_RESULTS);
		idle(300);
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_ORGANIZER);
		idle(300);
		ListView dupes = list(R.id.sc_list);
		assertTrue(rowTexts(dupes).toString(), rowTexts(dupes).contains("Rice cake"));
		tapAt(dupes, 3);
		dupes.getAdapter().getView(dupes.getAdapter().getCount() - 1, null, dupes).performClick();
		idle(300);
		assertEquals(1, itemsNamed("Rice cake").size());
	}

	/**
	 * J29: shared items wait a day in quarantine, then the next day's start uploads them to the food
	 * database; one that the food database already holds takes the id that it has there.
	 */
	@Test
	public void sharedItemUploadedADayLater() throws Exception {
		start("orgshare");
		String held = "0f7e1c2a-2222-4000-8000-000000000002";
		share(held, "Ayran", categoryId("Foods"));
		createItem("Kefir", true);
		createItem("Ayran", true);
		String uuid = itemNamed("Kefir").uuid;
		// the next start of the app syncs: not a day yet
		main = (MySymptomsActivity) AppDriver.launch();
		idle(1000);
		assertEquals(app.model.CloudStatus.QUARANTINE.ordinal(), itemNamed("Kefir").cloudStatus);
		// a start on the next day
		app.EncryptedDbAdapter.getInstance().getDatabase().execSQL("UPDATE ingested SET creationdate=? WHERE name IN ('Kefir', 'Ayran')",
				new Object[] {System.currentTimeMillis() - 90000000L});
		main = (MySymptomsActivity) AppDriver.launch();
		int inCloud = app.model.CloudStatus.INCLOUD.ordinal();
		assertTrue(AppDriver.idleUntil(() -> itemNamed("Kefir").cloudStatus == inCloud && itemNamed("Ayran").cloudStatus == inCloud, 15000));
		assertTrue(call("GET", "/public/item/" + uuid, null, "Bearer " + clientToken()).contains("Kefir"));
		assertEquals(held, itemNamed("Ayran").uuid);
	}

	/** J32: two items that contain each other stop the sync; the diary's sync status lists the loop and one link is removed. */
	@Test
	public void fixItemLoop() throws Exception {
		start("orgloop");
		tapRow(list(R.id.so_list), "Foods");
		search("Muesli");
		main.findViewById(R.id.addRecipeButton).performClick();
		idle(300);
		addIngredient("Oats", null);
		menu(R.id.done);
		// Oats is given Muesli as an ingredient
		tapRow(list(R.id.so_list), "Foods");
		search("Oats");
		tapRow(list(R.id.searchable_list), "Oats");
		addIngredient("Muesli", null);
		menu(R.id.done);
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		// the changed item is used in Muesli: the change applies there too
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppDriver.idleUntil(() -> MySymptomsApplication.syncFailed && MySymptomsApplication.syncIssue == sync.ItemMode.ITEM_ASSOC, 10000));

		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_DIARY);
		idle(300);
		main.findViewById(R.id.syncButton).performClick();
		idle(500);
		LoopIssueFragment issue = (LoopIssueFragment) main.getSupportFragmentManager().findFragmentByTag("Issue");
		ListView loops = issue.getView().findViewById(R.id.itemListView);
		assertTrue(List.of("Muesli", "Oats").contains(((android.widget.TextView) loops.getAdapter().getView(1, null, loops).findViewById(R.id.issue_text)).getText().toString()));
		loops.getAdapter().getView(1, null, loops).findViewById(R.id.fix_button).performClick();
		idle(500);
		LoopDetailFragment detail = (LoopDetailFragment) main.getSupportFragmentManager().findFragmentByTag("Issue");
		ListView links = detail.getView().findViewById(R.id.assocListView);
		// rows: item, "contains", item, "contains", item; the second item's delete removes the first link
		links.getAdapter().getView(2, null, links).findViewById(R.id.delete_button).performClick();
		idle(300);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(issue.getView().findViewById(R.id.messageView).isShown());
		issue.getView().findViewById(R.id.closeButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> !MySymptomsApplication.syncFailed, 10000));
	}

	/** J33: Symptoms: the first dragged down (Done stores the order), one renamed, one deleted after two confirmations. */
	@Test
	public void organizeSymptoms() throws Exception {
		start("orgsymptoms");
		tapRow(list(R.id.so_list), "Symptoms");
		assertTrue(top() instanceof SymptomOrganizerFragment);
		List<String> names = rowTexts(list(R.id.ss_list));
		int last = list(R.id.ss_list).getChildCount() - 1;
		drag(list(R.id.ss_list), 0, last);
		menu(R.id.menu_o_orgsymptoms_done);
		tapRow(list(R.id.so_list), "Symptoms");
		names.add(last, names.remove(0));
		assertEquals(names, rowTexts(list(R.id.ss_list)));

		tapRow(list(R.id.ss_list), names.get(0));
		assertTrue(top() instanceof SymptomEditFragment);
		((EditText) top().getView().findViewById(R.id.edittext)).setText("Head pain");
		menu(R.id.menu_o_orgret_done);
		ListView list = list(R.id.ss_list);
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		List<String> now = rowTexts(list(R.id.ss_list));
		assertEquals("Head pain", now.get(0));
		assertFalse(now.contains(names.get(1)));
		assertEquals(names.size() - 1, now.size());
	}

	/** J33: adding a symptom is for paid users: unpaid, the upgrade screen; with a product record, the new symptom is listed. */
	@Test
	public void addingSymptomNeedsDiaryPlus() throws Exception {
		start("orgaddsym");
		tapRow(list(R.id.so_list), "Symptoms");
		app.screens.PurchaseSubscriptionFragment2.instance = null;
		menu(R.id.menu_o_orgsymptoms_add);
		assertTrue(app.screens.PurchaseSubscriptionFragment2.instance.isAdded());
		app.screens.PurchaseSubscriptionFragment2.instance.getView().findViewById(R.id.closeButton).performClick();
		idle(300);
		assertTrue(top() instanceof SymptomOrganizerFragment);

		MoreTabTest.buyPremium();
		menu(R.id.menu_o_orgsymptoms_add);
		assertTrue(top() instanceof SymptomEditFragment);
		((EditText) top().getView().findViewById(R.id.edittext)).setText("Hives");
		menu(R.id.menu_o_orgret_done);
		assertTrue(rowTexts(list(R.id.ss_list)).contains("Hives"));
	}

	// ---- helpers ----

	/** Drags a row of the drag list by its handle onto another row. */
	private static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.icon);
		float x = row.getLeft() + handle.getLeft() + 1;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, list.getChildAt(to).getTop() + 1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, list.getChildAt(to).getTop() + 1, 0));
	}

	private void start(String user) throws Exception {
		main = organizerTab(cloud, user);
	}

	/** J28: the screen turns while a new item is open; the item the user then creates is the one stored. */
	@Test
	public void itemCreatedAfterTheScreenTurns() throws Exception {
		start("orgturn");
		tapRow(list(R.id.so_list), "Foods");
		search("Granola");
		main.findViewById(R.id.addItemButton).performClick();
		idle(300);
		main = AppDriver.rotate(main);
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_ORGANIZER);
		idle(300);
		tapRow(list(R.id.so_list), "Foods");
		search("Muesli");
		main.findViewById(R.id.addItemButton).performClick();
		idle(300);
		// Done as the action bar delivers it, through the activity
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.done);
		idle(500);
		dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, itemsNamed("Muesli").size());
		assertEquals(0, itemsNamed("Granola").size());
	}

	/** A new install in a new process: a user registers against the cloud and opens the Organizer tab. */
	static MySymptomsActivity organizerTab(CloudStub cloud, String user) throws Exception {
		// the app's statics as a new process has them
		MySymptomsApplication.isOptedIn = true;
		app.account.SessionManager.getInstance().clearSession();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		AccountsTest.register(main, user, "Secret12", user + "@example.org");
		// onboarding ends on the subscription offer; the user closes it
		assertTrue(AppDriver.idleUntil(() -> main.findViewById(R.id.closeButton) != null && main.findViewById(R.id.closeButton).isShown(), 10000));
		main.findViewById(R.id.closeButton).performClick();
		assertTrue(AppDriver.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.overlay) == null, 10000));
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_ORGANIZER);
		assertTrue(AppDriver.idleUntil(() -> MoreTabTest.top(main) instanceof CategoryListFragment && MoreTabTest.top(main).getView() != null, 5000));
		idle(300);
		return main;
	}

	/** A view of the item editor's rows, by its id. */
	private View editorView(int id) {
		return top().getView().findViewById(R.id.scrollView).findViewById(id);
	}

	private static ArrayList itemsNamed(String name) {
		return new analysis.IngestedItemDao(app.EncryptedDbAdapter.getInstance().getDatabase(),
				app.account.SessionManager.createUserRepository()).findWhere("name=" + android.database.DatabaseUtils.sqlEscapeString(name) + " AND deleted=0");
	}

	private String clientToken() throws Exception {
		return new JSONObject(call("POST", "/oauth/token", "grant_type=client_credentials", "Basic "
				+ Base64.getEncoder().encodeToString("app:secret".getBytes(StandardCharsets.UTF_8)))).getString("access_token");
	}

	/** A new item of the Foods category, shared with the food database or kept private. */
	private void createItem(String name, boolean shared) {
		tapRow(list(R.id.so_list), "Foods");
		search(name);
		main.findViewById(R.id.addItemButton).performClick();
		idle(300);
		menu(R.id.done);
		dialogButton(shared ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
	}

	private static void idle(long ms) {
		AppDriver.idleUntil(() -> false, ms);
	}

	private Fragment top() {
		ArrayList stack = main.getStackForTab(main.currentTab);
		return stack.isEmpty() ? null : (Fragment) stack.get(stack.size() - 1);
	}

	private ListView list(int id) {
		return (ListView) top().getView().findViewById(id);
	}

	private void menu(int id) {
		top().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(id));
		idle(500);
	}

	private void dialogButton(int which) {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle(1500);
	}

	private void search(String text) {
		((EditText) top().getView().findViewById(R.id.search_text)).setText(text);
		idle(1000);
	}

	/** The text a list row shows: a category row's text or a search row's name. */
	private static String rowText(ListAdapter adapter, int i) {
		Object row = adapter.getItem(i);
		if (row instanceof Cursor) {
			Cursor c = (Cursor) row;
			return c.getString(c.getColumnIndexOrThrow("name"));
		}
		if (row instanceof model.EditTextRow) {
			return ((model.EditTextRow) row).text;
		}
		if (row instanceof model.IconTextRow) {
			return ((model.IconTextRow) row).text;
		}
		return String.valueOf(row);
	}

	static List<String> rowTexts(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(rowText(adapter, i));
		}
		return out;
	}

	private static List<String> names(ListView list) {
		return list.getAdapter() == null ? new ArrayList<>() : rowTexts(list);
	}

	private void tapRow(ListView list, String text) {
		int i = rowTexts(list).indexOf(text);
		assertTrue(text + " in " + rowTexts(list), i >= 0);
		tapAt(list, i);
	}

	private static void tapAt(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
		idle(500);
	}

	/** The editor's row views, by position (their ids). */
	private View editorRow(int id) {
		ScrollView scroll = top().getView().findViewById(R.id.scrollView);
		return ((ViewGroup) scroll.getChildAt(0)).findViewById(id);
	}

	/** In the recipe editor: Add..., a new item of that name, and a quantity if given. */
	private void addIngredient(String name, String quantity) {
		editorRow(9).performClick();
		idle(300);
		search(name);
		ListView results = list(R.id.searchable_list);
		int i = rowTexts(results).indexOf(name);
		if (i >= 0) {
			// the row's add icon picks the item for the recipe
			results.getAdapter().getView(i, null, results).findViewById(R.id.addIcon).performClick();
		} else {
			// a new item, shared with the community
			main.findViewById(R.id.addItemButton).performClick();
			idle(300);
			menu(R.id.done);
			dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		}
		idle(300);
		if (quantity != null) {
			ScrollView scroll = top().getView().findViewById(R.id.scrollView);
			View qty = null;
			ViewGroup rows = (ViewGroup) scroll.getChildAt(0);
			for (int r = 0; r < rows.getChildCount(); r++) {
				View b = rows.getChildAt(r).findViewById(R.id.qty_button);
				View t = rows.getChildAt(r).findViewById(R.id.text);
				if (b != null && t instanceof android.widget.TextView && name.equals(((android.widget.TextView) t).getText().toString())) {
					qty = b;
				}
			}
			qty.performClick();
			idle(300);
			androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("qty");
			((EditText) dialog.getView().findViewById(R.id.qtyEditText)).setText(quantity);
			dialog.getView().findViewById(R.id.saveButton).performClick();
			idle(300);
		}
	}

	private long categoryId(String name) {
		return ((app.model.SortableRecord) new analysis.IngestedCategoryDao(app.EncryptedDbAdapter.getInstance().getDatabase())
				.query("name=\"" + name + "\"").get(0)).id;
	}

	private static FoodItem itemNamed(String name) {
		ArrayList items = itemsNamed(name);
		return items.isEmpty() ? null : (FoodItem) items.get(0);
	}

	/** Another user's shared item, as their app uploads it to the food database. */
	private void share(String id, String name, long category) throws Exception {
		JSONObject item = new JSONObject().put("id", id).put("name", name).put("category", category).put("editable", false)
				.put("ingredientCount", 0).put("ingredientNames", "").put("usage", 3);
		call("POST", "/public/item/ss/", item.toString(), "Bearer " + clientToken());
	}

	private String call(String method, String path, String body, String auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", auth);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
