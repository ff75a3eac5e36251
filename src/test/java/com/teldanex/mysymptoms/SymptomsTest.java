package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.EncryptedDbAdapter;
import app.symptoms.BowelFragment;
import app.symptoms.DiaryPageFragment;
import app.symptoms.PeriodFragment;
import app.symptoms.SymptomEventFragment;
import app.symptoms.SymptomEventFragment2;
import model.IconTextRow;

/**
 * Symptoms, energy, sleep, mood, bowel movements and periods (J20-J23), logged from the add
 * button's picker of a user who has just registered, edited and deleted from the diary's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SymptomsTest {

	private MySymptomsActivity main;

	@Before
	public void signedIn() throws Exception {
		main = MoreTabTest.signedIn();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) {
			notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		AppDriver.idleUntil(() -> false, 200);
	}

	/** J20: two symptoms with intensities and a duration; then an edit and a delete from the diary. */
	@Test
	public void symptomsWithDurationEditedAndDeleted() {
		assertTrue(open("Symptoms") instanceof SymptomEventFragment2);
		slide("Nausea", 4);
		slide("Headache", 6);
		// started now: the duration then moves the end forward (not the start back, to yesterday's page after midnight)
		java.util.Calendar now = java.util.Calendar.getInstance();
		setTime("Start", now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE));
		press("Add Duration");
		time("Duration").performClick();
		AppDriver.idleUntil(() -> false, 200);
		TimePicker picker = dialog().findViewById(R.id.time_picker);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		dialog().findViewById(R.id.btnOk).performClick();
		AppDriver.idleUntil(() -> false, 200);
		typeNotes("After lunch");
		menu(R.id.done);
		shows("Nausea (4) Headache (6)");
		assertEquals(2, AppDriver.count("SELECT count(*) FROM reaction WHERE duration=90"));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM reactionevent WHERE notes='After lunch'"));

		tapDiaryRow("Nausea");
		slide("Nausea", 1);
		menu(R.id.done);
		shows("Nausea (5) Headache (6)");

		tapDiaryRow("Nausea");
		press("DELETE");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
		assertFalse(diary().contains("Nausea"));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM reactionevent WHERE deleted=1"));
	}

	/** J20: the screen turns while the duration picker is open; no picker comes back without its editor. */
	@Test
	public void screenTurnsWithTheDurationPickerOpen() {
		open("Symptoms");
		press("Add Duration");
		time("Duration").performClick();
		AppDriver.idleUntil(() -> false, 200);
		main = AppDriver.rotate(main);
		assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	/** J20: Energy is one level; Sleep Quality starts 8 hours before the chosen time and lasts 8 hours. */
	@Test
	public void energyAndSleepQuality() {
		open("Energy");
		menu(R.id.done);
		assertEquals("Please set the energy level", ShadowToast.getTextOfLatestToast());
		slide("Energy", 7);
		menu(R.id.done);
		shows("Energy level (7)");

		open("Sleep Quality");
		assertEquals("Sleep Quality", main.getSupportActionBar().getTitle().toString());
		slide("Sleep Quality", 8);
		menu(R.id.done);
		Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery("SELECT e.datetime, r.duration, r.intensity FROM reactionevent e, reaction r, reactioneventtype t"
				+ " WHERE r.reactionevent_id=e._id AND r.reactioneventtype_id=t._id AND t.name='Sleep Quality'", null);
		assertTrue(c.moveToFirst());
		assertEquals(8 * 60, System.currentTimeMillis() / 60000 - c.getLong(0) / 60000, 1);
		assertEquals(480, c.getLong(1));
		assertEquals(8, c.getInt(2));
		c.close();
	}

	/** J21: a mood is one of five buttons (1/3/5/7/9), stored under the fixed Mood type; edited from its row. */
	@Test
	public void moodLoggedAndEdited() {
		assertTrue(open("Mood") instanceof SymptomEventFragment);
		menu(R.id.done);
		assertEquals("Please select a mood", ShadowToast.getTextOfLatestToast());
		fullWidth(editor().findViewById(R.id.rn_edittext));
		editor().findViewById(R.id.mood4).performClick();
		menu(R.id.done);
		shows("MOOD|Mood (7)");

		tapDiaryRow("Mood");
		assertTrue(MoreTabTest.top(main) instanceof SymptomEventFragment);
		editor().findViewById(R.id.mood5).performClick();
		menu(R.id.done);
		shows("MOOD|Mood (9)");
		assertEquals(1, AppDriver.count("SELECT count(*) FROM reaction r, reactioneventtype t WHERE r.reactioneventtype_id=t._id"
				+ " AND t.uuid='dd1d0031-d558-47a0-a4c5-f6a6fa545fb8' AND r.intensity=9"));
	}

	/** J22: a bowel movement on the Bristol scale; the level is changed from the diary row. */
	@Test
	public void bowelMovementOnBristolScale() {
		assertTrue(open("Bowel Movement") instanceof BowelFragment);
		bristol("Type 4");
		menu(R.id.done);
		shows("BOWEL MOVEMENT|Bristol scale (4)");

		tapDiaryRow("Bristol");
		bristol("Type 6");
		menu(R.id.done);
		shows("Bristol scale (6)");
		assertEquals(1, AppDriver.count("SELECT count(*) FROM reactionevent WHERE deleted=0"));
	}

	/** J23: a period with an intensity is an event of type Period; its delete is a soft delete. */
	@Test
	public void periodLoggedAndDeleted() {
		assertTrue(open("Period") instanceof PeriodFragment);
		slide("Intensity", 3);
		typeNotes("Cramps");
		menu(R.id.done);
		shows("PERIOD|Period (3)");
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingestedevent e, ingestedeventtype t, ingesteddetail d WHERE e.ingestedeventtype_id=t._id"
				+ " AND t.name='Period' AND d.ingestedevent_id=e._id AND d.intensity=3 AND e.notes='Cramps'"));

		tapDiaryRow("Period");
		press("DELETE");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
		assertFalse(diary().contains("Period"));
		assertEquals(1, AppDriver.count("SELECT count(*) FROM ingestedevent WHERE deleted=1"));
	}

	/** An end set before the start moves the start back to it: the duration is never negative. */
	@Test
	public void endBeforeStartPullsTheStartBack() {
		open("Symptoms");
		press("Add Duration");
		setTime("Start", 10, 0);
		setTime("End", 9, 0);
		assertEquals(time("End").getText().toString(), time("Start").getText().toString());
		assertEquals("0 hrs 0 mins", time("Duration").getText().toString());
	}

	/** Up on an edited entry asks first; "Yes" discards the changes and nothing is stored. */
	@Test
	public void unsavedChangesAreDiscarded() {
		open("Symptoms");
		slide("Bloating", 2);
		menu(android.R.id.home);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Discard Changes", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
		assertTrue(MoreTabTest.top(main) instanceof DiaryPageFragment);
		assertEquals(0, AppDriver.count("SELECT count(*) FROM reactionevent"));
	}

	// --- the user's steps

	/** The add button, then the picker's row with this text; returns the editor it opens. */
	private Fragment open(String row) {
		main.findViewById(R.id.addButton).performClick();
		AppDriver.idleUntil(() -> false, 200);
		ListView picker = MoreTabTest.top(main).getView().findViewById(R.id.list);
		int position = 1;
		while (!(picker.getAdapter().getItem(position) instanceof IconTextRow)
				|| !row.equals(((IconTextRow) picker.getAdapter().getItem(position)).text)) {
			position++;
		}
		picker.performItemClick(null, position, 0);
		AppDriver.idleUntil(() -> false, 300);
		return MoreTabTest.top(main);
	}

	/** Moves the slider of the row labelled so by steps, as the arrow keys do. */
	private void slide(String label, int steps) {
		SeekBar bar = slider(editor(), label);
		for (int i = 0; i < steps; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	/** Taps the editor's Notes field, which takes the row's width, and types the text. */
	private void typeNotes(String text) {
		TextView notes = editor().findViewById(R.id.rn_edittext);
		fullWidth(notes);
		notes.performClick();
		notes.setText(text);
	}

	/** The editor lays the view's row at the screen's width, so the view takes more than half of it. */
	static void fullWidth(View view) {
		assertTrue(view.getWidth() + " of " + view.getRootView().getWidth(), view.getWidth() * 2 > view.getRootView().getWidth());
	}

	private static SeekBar slider(View view, String label) {
		if (view.getId() == R.id.rs_text && label.equals(((TextView) view).getText().toString())) {
			return ((View) view.getParent()).findViewById(R.id.rs_seekbar);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = slider(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void press(String text) {
		MoreTabTest.find(editor(), text).performClick();
		AppDriver.idleUntil(() -> false, 200);
	}

	private void bristol(String type) {
		ViewGroup rows = (ViewGroup) ((ViewGroup) editor().findViewById(R.id.scrollView)).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppDriver.texts(rows.getChildAt(i)).toString().contains(type + ":")) {
				rows.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no " + type);
	}

	/** The time field of the Start, End or Duration row. */
	private TextView time(String label) {
		return ((View) MoreTabTest.find(editor(), label).getParent()).findViewById(R.id.time);
	}

	private void setTime(String label, int hour, int minute) {
		time(label).performClick();
		AppDriver.idleUntil(() -> false, 200);
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> false, 200);
	}

	private android.app.Dialog dialog() {
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		AppDriver.idleUntil(() -> false, 300);
	}

	private void tapDiaryRow(String text) {
		String[] rows = diary().split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(text)) {
				((ListView) main.findViewById(R.id.list1)).performItemClick(null, i, 0);
				AppDriver.idleUntil(() -> false, 300);
				return;
			}
		}
		throw new AssertionError("no diary row " + text);
	}

	// --- what the user sees

	private View editor() {
		return MoreTabTest.top(main).getView();
	}

	/** Each diary row as "TYPE|contents" (its lines joined by spaces), one per line. */
	private String diary() {
		assertTrue(AppDriver.idleUntil(() -> MoreTabTest.top(main) instanceof DiaryPageFragment, 5000));
		ListView list = main.findViewById(R.id.list1);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			all.append(((TextView) row.findViewById(R.id.event_type)).getText()).append('|')
					.append(((TextView) row.findViewById(R.id.event_contents)).getText().toString().replace('\n', ' ')).append('\n');
		}
		return all.toString();
	}

	private void shows(String text) {
		String diary = diary();
		assertTrue(diary, diary.contains(text));
	}
}
