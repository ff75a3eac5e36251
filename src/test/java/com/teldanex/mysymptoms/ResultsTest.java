package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.ProductDao;
import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;
import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.SyncProduct;
import app.results.ConfigureAnalysisFragment;
import app.results.ConfigureDateRangeFragment;
import app.results.DemoResultsFragment;
import app.results.LightResultSuspectsFragment;
import app.results.LightResultsFragment;
import app.results.LightTrendChartFragment;
import app.results.ResultDetailFragment;
import app.results.ResultsVerticalPagerFragment;
import cloudstub.CloudStub;
import model.SymptomScoreView;

import org.achartengine.GraphicalView;

/**
 * The Results tab (J34-J39) for a registered user with two weeks of diary: Milk on even days at
 * 08:00, each followed by Bloating at 10:00, Bread on odd days at 08:00, and one Headache with no
 * meal before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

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

	/**
	 * A user registered in the app's own stores (user list, default login, own database), the app
	 * started from its launcher (it logs the user in), then the diary written through its DAOs.
	 */
	@Before
	public void registerAndKeepADiary() throws Exception {
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		MySymptomsApplication.isInitialized = false;
		SessionManager.getInstance().clearSession();
		AppDriver.storedUser("greentea42", "tea@example.org");
		main = (MySymptomsActivity) AppDriver.launch();
		assertTrue(AppDriver.idleUntil(() -> main.getStackForTab(MySymptomsActivity.TAB_RESULTS).size() > 0, 20000));

		net.sqlcipher.database.SQLiteDatabase db = EncryptedDbAdapter.getInstance().getDatabase();
		Account account = SessionManager.createUserRepository();
		String milk = food(db, account, "Milk");
		String bread = food(db, account, "Bread");
		long bloating = symptom(db, account, "Bloating");
		for (int day = 14; day >= 1; day--) {
			meal(db, account, at(-day, 8), day % 2 == 0 ? milk : bread);
			if (day % 2 == 0) {
				reaction(db, account, at(-day, 10), bloating, 6);
			}
		}
		reaction(db, account, at(-20, 9), symptom(db, account, "Headache"), 4);
	}

	private static Date at(int daysFromToday, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static String food(net.sqlcipher.database.SQLiteDatabase db, Account account, String name) {
		FoodItem item = new FoodItem();
		item.name = name;
		item.ownerId = account.uuid;
		new IngestedItemDao(db, account).insert(item);
		return item.uuid;
	}

	private static long symptom(net.sqlcipher.database.SQLiteDatabase db, Account account, String name) {
		ArrayList<SymptomType> types = new ReactionEventTypeDao(db, account).queryWhere("name='" + name + "' AND user_id=" + account.id);
		return types.get(0).id;
	}

	private static void meal(net.sqlcipher.database.SQLiteDatabase db, Account account, Date when, String itemUuid) {
		long event = new IngestedEventDao(db, account).insertEvent(new IngestedEvent(account, -1, new Date(), 0, false, null, when, null, 1, account.id));
		new IngestedDetailDao(db, account).insert(new IngestedDetail(-1, 0, 0, 1f, itemUuid, event, null));
	}

	private static void reaction(net.sqlcipher.database.SQLiteDatabase db, Account account, Date when, long symptomId, int intensity) {
		long event = new ReactionEventDao(db, account).insert(new Reaction2(-1, new Date(), 0, false, null, when, null, account.id));
		new ReactionDao(db, account).insert(new Reaction(-1, 0, intensity, event, symptomId, account.id));
	}

	/** Test code only: a paid subscription record, as the store would have written it. */
	private static void buyPremium() {
		Calendar expires = Calendar.getInstance();
		expires.add(Calendar.MONTH, 1);
		new ProductDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository()).insert(new SyncProduct(-1,
				java.util.UUID.randomUUID().toString(), 1, false, new Date(), "com.teldanex.mysymptoms.sub.premium", "monthly", "Premium",
				"token", "P1M", "google", new Date(), expires.getTime(), "SUBSCRIPTION_STATE_ACTIVE", 0, false));
	}

	private Fragment top() {
		ArrayList stack = main.getStackForTab(MySymptomsActivity.TAB_RESULTS);
		return (Fragment) stack.get(stack.size() - 1);
	}

	private void idle() {
		AppDriver.idleUntil(() -> false, 300);
	}

	/** Taps the Results tab (Robolectric's TabHost makes no tab views to click) and returns the symptom list. */
	private ListView openResults() {
		main.tabHost.setCurrentTabByTag(MySymptomsActivity.TAB_RESULTS);
		idle();
		assertTrue(top() instanceof LightResultsFragment);
		return top().getView().findViewById(R.id.sr_list);
	}

	private static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof SymptomScoreView) {
				names.add(((SymptomScoreView) list.getItemAtPosition(i)).text);
			}
		}
		return names;
	}

	/** Taps the list row whose drawn name is the given one. */
	private void tap(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof SymptomScoreView && name.equals(((SymptomScoreView) row).text)) {
				list.performItemClick((View) row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** The newest shown fragment of a type (the pager adds its cards anew each time it shows). */
	private <T extends Fragment> T shown(Class<T> type) {
		T found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isResumed()) {
				found = type.cast(f);
			}
		}
		return found;
	}

	/** Opens a symptom's results and waits for its analysis to end; returns the suspects list. */
	private ListView suspectsOf(String symptom) {
		tap(openResults(), symptom);
		assertTrue(top() instanceof ResultsVerticalPagerFragment);
		assertTrue(AppDriver.idleUntil(() -> analysisDialog() != null && "OK".contentEquals(analysisDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()), 30000));
		analysisDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return shown(LightResultSuspectsFragment.class).getView().findViewById(R.id.srs_list);
	}

	private static ProgressDialog analysisDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return (ProgressDialog) d;
			}
		}
		return null;
	}

	/** Counts the pixels of a colour in a view drawn at 480 x 400. */
	private static int pixels(View chart, int color) {
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 400);
		Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int n = 0;
		for (int x = 0; x < 480; x++) {
			for (int y = 0; y < 400; y++) {
				if (bitmap.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	private float storedScore(String item) {
		Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(
				"SELECT s.averagescore FROM scores s, ingested i WHERE s.ingesteduuid = i.uuid AND i.name = ?", new String[] { item });
		float score = c.moveToFirst() ? c.getFloat(0) : -1;
		c.close();
		return score;
	}

	/** J34: the symptoms with entries are listed, most reported first. */
	@Test
	public void resultsTabListsSymptomsByReports() {
		ListView list = openResults();
		assertEquals(java.util.Arrays.asList("Bloating", "Headache"), rows(list));
		assertEquals(7f, ((SymptomScoreView) list.getItemAtPosition(0)).score, 0f);
	}

	/** J39: without a subscription a symptom opens the demo results, with the upgrade button. */
	@Test
	public void unpaidUserSeesDemoAndUpgrade() {
		tap(openResults(), "Bloating");
		assertTrue(top() instanceof DemoResultsFragment);
		Button upgrade = top().getView().findViewById(R.id.premiumButton);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertEquals("Upgrade to premium", upgrade.getText().toString());
	}

	/** J35: the suspects of Bloating have Milk, eaten two hours before each one, on top; Bread, never within the window, scores lower and is no suspect. */
	@Test
	public void suspectsPutThePrecedingFoodOnTop() {
		buyPremium();
		ListView suspects = suspectsOf("Bloating");
		assertEquals(java.util.Arrays.asList("Milk"), rows(suspects));
		assertTrue(storedScore("Milk") > storedScore("Bread"));
		assertEquals(0f, storedScore("Bread"), 0f);
	}

	/** J36: the trend chart draws the month's intensities; another range draws a new chart. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trendChartDrawsTheSymptomsIntensity() {
		buyPremium();
		suspectsOf("Bloating");
		View trend = shown(LightTrendChartFragment.class).getView();
		LinearLayout chart = trend.findViewById(R.id.chart);
		assertTrue(chart.getChildAt(0) instanceof GraphicalView);
		assertTrue(pixels(chart.getChildAt(0), Color.RED) > 0);
		View month = chart.getChildAt(0);
		trend.findViewById(R.id.btn_3months).performClick();
		idle();
		assertFalse(trend.findViewById(R.id.btn_3months).isEnabled());
		assertTrue(chart.getChildAt(0) != month && pixels(chart.getChildAt(0), Color.RED) > 0);
	}

	/** J37: a suspect's detail shows its numbers and its onset histogram. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void suspectDetailAndMatchingEvents() {
		buyPremium();
		tap(suspectsOf("Bloating"), "Milk");
		assertTrue(top() instanceof ResultDetailFragment);
		View detail = top().getView();
		assertEquals("Milk", text(detail, R.id.item_name));
		assertEquals("Suspects: 7", text(detail, R.id.srd_suspect_suspects));
		assertEquals("7 events", text(detail, R.id.srd_confidence_events));
		assertTrue(AppDriver.idleUntil(() -> ((LinearLayout) detail.findViewById(R.id.srh_chart)).getChildCount() > 0, 10000));
		int score = main.getResources().getColor(R.color.results_score);
		assertTrue(pixels(((LinearLayout) detail.findViewById(R.id.srh_chart)).getChildAt(0), score) > 0);
	}

	/** J38: the hours before the symptom and the intensity threshold are stored; a longer window makes Bread a suspect too. */
	@Test
	public void settingsChangeTheAnalysis() {
		buyPremium();
		suspectsOf("Bloating");
		shadowOf(main).clickMenuItem(R.id.menu_r_suspects_configure);
		idle();
		assertTrue(top() instanceof ConfigureAnalysisFragment);
		ListView options = top().getView().findViewById(R.id.sc_list);
		ArrayList<SeekBar> bars = new ArrayList<>();
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			SeekBar bar = options.getAdapter().getView(i, null, options).findViewById(R.id.ap_seekbar);
			if (bar != null) {
				bars.add(bar);
			}
		}
		bars.get(0).setProgress(30);
		bars.get(1).setProgress(4);
		shadowOf(main).clickMenuItem(R.id.menu_r_config_done);
		idle();
		assertTrue(top() instanceof ResultsVerticalPagerFragment);
		View suspects = shown(LightResultSuspectsFragment.class).getView();
		assertEquals("BLOATING >= 5", text(suspects, R.id.srs_title));

		suspects.findViewById(R.id.analyzebutton).performClick();
		assertTrue(AppDriver.idleUntil(() -> analysisDialog() != null && "OK".contentEquals(analysisDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()), 30000));
		idle();
		assertEquals(java.util.Arrays.asList("Milk", "Bread"), rows(suspects.findViewById(R.id.srs_list)));
		// opened again, the threshold row shows the stored threshold
		shadowOf(main).clickMenuItem(R.id.menu_r_suspects_configure);
		idle();
		ListView again = top().getView().findViewById(R.id.sc_list);
		View threshold = again.getAdapter().getView(again.getAdapter().getCount() - 1, null, again);
		assertEquals("5", text(threshold, R.id.ap_righttext));
	}

	/** A symptom with no meal in the hours before it has no suspects: the list says so. */
	@Test
	public void symptomWithNoPrecedingEventsHasNoSuspects() {
		buyPremium();
		ListView suspects = suspectsOf("Headache");
		assertTrue(rows(suspects).isEmpty());
		assertEquals(View.VISIBLE, shown(LightResultSuspectsFragment.class).getView().findViewById(R.id.messageView).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NO RESULTS", shadowOf(dialog).getTitle().toString());
	}

	/** A date range holding no diary entries lists no symptom and shows the message instead. */
	@Test
	public void dateRangeWithNoDataListsNothing() {
		openResults();
		shadowOf(main).clickMenuItem(R.id.menu_r_symptoms_config);
		idle();
		assertTrue(top() instanceof ConfigureDateRangeFragment);
		ListView presets = top().getView().findViewById(R.id.sc_list);
		presets.performItemClick(null, 3, 3);
		int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
		pickDate(presets, 4, year, Calendar.JANUARY, 1);
		pickDate(presets, 5, year, Calendar.JANUARY, 31);
		shadowOf(main).clickMenuItem(R.id.menu_r_config_done);
		idle();
		assertTrue(top() instanceof LightResultsFragment);
		assertTrue(((RadioButton) top().getView().findViewById(R.id.btn_range)).isChecked());
		assertTrue(rows(top().getView().findViewById(R.id.sr_list)).isEmpty());
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.messageView).getVisibility());
	}

	private void pickDate(ListView list, int row, int year, int month, int day) {
		list.performItemClick(null, row, row);
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
