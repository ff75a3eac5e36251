/*
 * Lists and manages daily reminders kept as JSON inside the current user's userAttribs: an array
 * under reminders and an on/off flag at remindersOn.remindersOnValue. populateList parses those
 * attributes, sorts reminders by timeOfDay, and shows one row per reminder; setTitle2 and
 * removeEntry parse each row's id back into an index. Each change writes the whole userAttribs
 * string through userRepository and requests a sync. Alarms are rescheduled or cancelled through
 * the activity and application. Adding and viewing go to ReminderEditFragment, which gets the
 * array, an index, the highest notification id and the on flag.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.billing.EntitlementState;
import app.billing.LicenseManager;
import app.cloud.client.ApiResponseListener;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;
import analysis.UserRepository;
import icons.IconMapper;
import model.DefaultSize;
import model.TimedEntry;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindersFragment extends BaseFragment
		implements DiaryView, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
		SeekBar.OnSeekBarChangeListener, ValueCallback, ApiResponseListener {

	private View rootView;

	private ListView reminderList;

	/**
	 * Highest notificationId seen by populateList, passed to ReminderEditFragment; it only grows
	 * while this fragment instance lives.
	 */
	private int lastNotificationId = 0;

	/**
	 * One-shot guard: populateList sets it, and the next setRemindersEnabled call only clears it
	 * and returns unless the caller cleared it first.
	 */
	boolean ignoreToggle = true;
	boolean remindersOn;

	private Switch remindersSwitch;

	/**
	 * Reminders sorted by time of day; row ids and ReminderEditFragment indexes refer to positions
	 * in this array.
	 */
	private JSONArray reminders;

	private SQLiteDatabase database;
	private UserRepository userRepository;

	/**
	 * Requires the diaryPlus entitlement; a grace-period user still gets the editor plus a notice,
	 * anyone else the upgrade prompt. The new reminder's index is the current length, e.g. 3 when
	 * three exist, so it lands after the last one.
	 */
	private void openNewReminder() {
		EntitlementState state = LicenseManager.getEntitlement("diaryPlus");
		if (LicenseManager.isEntitled(state)) {
			MySymptomsActivity a = (MySymptomsActivity) getActivity();
			ReminderEditFragment f = ReminderEditFragment
					.newInstance(ScreenMode.CREATE, reminders,
							reminders == null ? 0 : reminders.length(), lastNotificationId,
							remindersOn);
			a.showFragment(f, true);
			if (state == EntitlementState.IN_GRACE) {
				LicenseManager.showGraceNotice(getActivity(), state, "diaryPlus");
			}
		} else {
			LicenseManager.showUpgradePrompt(getActivity(), state, "diaryPlus");
		}
	}

	/**
	 * Rebuilds the array keeping every position except indexToSkip; an index outside 0 to length-1
	 * keeps every element.
	 */
	private void removeReminderAt(int indexToSkip) {
		JSONArray filtered = new JSONArray();
		int sourceLength = reminders.length();
		for (int i = 0; i < sourceLength; i++) {
			if (i != indexToSkip) {
				try {
					filtered.put(reminders.get(i));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		reminders = filtered;
	}

	/**
	 * Fetches the encrypted database and builds a new UserRepository over it; populateList's
	 * IconMapper and every save in this screen use these.
	 */
	private void initRepository() {
		database = EncryptedDbAdapter.getInstance().getDatabase();
		userRepository = new UserRepository(database, SessionManager.createUserRepository());
	}

	private void reloadReminders() {
		reinitAndLoad();
	}

	/**
	 * Returns null for null input, else a new array sorted ascending by timeOfDay;
	 * Collections.sort is stable, so reminders at equal times keep their stored order.
	 */
	private JSONArray sortByTimeOfDay(JSONArray source) throws JSONException {
		if (null == source) return null;
		JSONArray result = new JSONArray();
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < source.length(); i++)
			items.add(source.getJSONObject(i));
		Collections.sort(items, new TimeOfDayComparator(this));
		for (int i = 0; i < source.length(); i++)
			result.put(items.get(i));
		return result;
	}

	/**
	 * Writes the new flag into userAttribs, saves the user, updates the session copy and requests
	 * a sync. It then schedules all reminders when on, or cancels them all when off. A missing
	 * remindersOn object or bad JSON skips the save, but the scheduling step still runs.
	 */
	final void setRemindersEnabled(boolean on) {
		if (ignoreToggle) {
			ignoreToggle = false;
			return;
		} else {
			UserSettings u = SessionManager.getInstance().getCurrentUser();
			try {
				JSONObject userAttribs = new JSONObject(u.userAttribs);
				JSONObject remindersOn = userAttribs.getJSONObject("remindersOn");
				if (null != remindersOn) {
					remindersOn.put("remindersOnValue", on);
					userAttribs.put("remindersOn", remindersOn);
					u.userAttribs = userAttribs.toString();
					userRepository.saveUserInTransaction(u, true);
					SessionManager.getInstance().setCurrentUserWithoutSave(u);
					MySymptomsApplication.getInstance().requestSync();
				}
			} catch (JSONException e) {
			}
			if (on)
				((MySymptomsActivity) getActivity()).scheduleReminders();
			else
				MySymptomsApplication.getInstance().cancelAllReminders();
		}
	}

	private void reinitAndLoad() {
		initRepository();
		populateList();
	}

	private void populateList() {
		ignoreToggle = true;
		UserSettings u = SessionManager.getInstance().getCurrentUser();
		List entries = new ArrayList();
		IconMapper im = new IconMapper(database);
		int alarmIcon = im.getIconId("clock");
		// Follows the device clock setting, e.g. 18:30 in 24-hour mode or 6:30 PM otherwise.
		DateFormat df = android.text.format.DateFormat
				.is24HourFormat(getActivity()) ? new SimpleDateFormat("HH:mm")
				: new SimpleDateFormat("h:mm a");
		try {
			JSONObject userAttribs = new JSONObject(u.userAttribs);
			// A missing remindersOn object throws here; the list then shows no reminders, and the
			// reminders field keeps whatever it held before.
			remindersOn = userAttribs.getJSONObject("remindersOn")
					.getBoolean("remindersOnValue");
			remindersSwitch.setChecked(remindersOn);
			reminders = sortByTimeOfDay(userAttribs.isNull("reminders") ? null : userAttribs
					.getJSONArray("reminders"));
			if (reminders == null) {
				reminders = new JSONArray();
			} else {
				for (int i = 0; i < reminders.length(); i++) {
					JSONObject reminder = reminders.getJSONObject(i);
					long timeOfDay = reminder.getLong("timeOfDay");
					String eventName = reminder.getString("eventName");
					int id = reminder.getInt("notificationId");
					// Keeps the running maximum, e.g. ids 4, 9, 7 leave lastNotificationId at 9.
					lastNotificationId = id > lastNotificationId ? id : lastNotificationId;
					String timeStr = df.format(new Date(reminder.getLong("timeOfDay")));
					// The row id is the position i in the sorted array as a string, which
					// setTitle2 and removeEntry turn back into an index.
					TimedEntry e = new TimedEntry(0, alarmIcon, timeOfDay,
							timeStr, eventName, "", i + "");
					entries.add(e);
				}
			}
		} catch (JSONException e) {
		}
		Collections.sort(entries);
		ArrayList<Object> e = new ArrayList<Object>();
		e.addAll(entries);
		e.add(new DefaultSize());
		TextView footerView = new TextView(getActivity());
		footerView.setHeight((int) (15 * getResources().getDisplayMetrics().density));
		footerView.setOnClickListener(null);
		// The 15dp spacer footer is added only once, because populateList runs again on every
		// resume and removal.
		if (reminderList.getFooterViewsCount() == 0)
			reminderList.addFooterView(footerView);
		int[] layout = new int[] {
			5
		};
		RowAdapter2 adapter = new RowAdapter2(getActivity(), this, e, layout);
		reminderList.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		a.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		AppCompatActivity aca = (AppCompatActivity) getActivity();
		aca.getSupportActionBar().setTitle("Reminders");
		// Reloading is handed to runWhenAuthReady, and reinitAndLoad fetches the database again
		// before rebuilding the list.
		runWhenAuthReady(() -> reloadReminders());
	}

	@Override
	public void setTitle2(String id) {
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		// The tapped row's id is its index in the sorted reminders, which opens in view mode.
		int idx = Integer.parseInt(id);
		ReminderEditFragment f = ReminderEditFragment.newInstance(
				ScreenMode.VIEW, reminders, idx, lastNotificationId,
				remindersOn);
		a.showFragment(f, true);
	}

	@Override
	public void setTimes(String sTime, String fTime) {
	}

	@Override
	public boolean isValid(String field) {
		return false;
	}

	@Override
	public boolean isDateSet(String selectText) {
		return false;
	}

	@Override
	public void showPage(int value) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		inflater.inflate(R.menu.menu_reminders, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (View) inflater.inflate(R.layout.screen_reminders, container,
				false);

		trackScreen("RemindersFragment");

		// The repository must exist before the default-flag write below, which saves through it.
		initRepository();
		reminderList = (ListView) rootView.findViewById(R.id.sl_list);
		remindersSwitch = (Switch) rootView.findViewById(R.id.reminder_switch);
		remindersSwitch.setOnClickListener(new RemindersSwitchListener(this));

		// make sure the user attributes hold a remindersOn setting
		UserSettings u = SessionManager.getInstance().getCurrentUser();
		JSONObject userAttribs = null;
		try {
			userAttribs = new JSONObject(u.userAttribs);
			// Only a missing remindersOn object triggers the default: false is stored, saved and
			// synced. If userAttribs itself fails to parse, it stays null and nothing is written.
			userAttribs.getJSONObject("remindersOn");
		} catch (JSONException e) {
			if (userAttribs != null) try {
				JSONObject remindersOn = new JSONObject();
				remindersOn.put("remindersOnValue", false);
				userAttribs.put("remindersOn", remindersOn);
				u.userAttribs = userAttribs.toString();
				userRepository.saveUserInTransaction(u, true);
				MySymptomsApplication.getInstance().requestSync();
			} catch (JSONException e1) {
			}
		}
		populateList();
		return rootView;
	}

	@Override
	public void removeEntry(String eid) {
		int idx = Integer.parseInt(eid);
		try {
			JSONObject reminder = reminders.getJSONObject(idx);
			long timeOfDay = reminder.getLong("timeOfDay");
			String eventName = reminder.getString("eventName");
			// A reminder without a username (saved by ReminderEditFragment with it) throws here,
			// which skips cancelling its alarm.
			reminder.getString("username");
			int id = reminder.getInt("notificationId");
			UserSettings u = SessionManager.getInstance().getCurrentUser();
			// Rebuilds the reminder notification from the stored fields and cancels its alarm
			// under notificationId plus 10000, e.g. id 7 uses 10007.
			MySymptomsApplication.getInstance().cancelAlarm(
					MySymptomsApplication.getInstance().buildReminderNotification(u.username, "Remember to log your " + eventName + "!", eventName, id, timeOfDay),
					id + 10000);
		} catch (JSONException e) {
		}

		// Removal, save, rescheduling and sync go ahead even when the alarm cancel above was
		// skipped.
		removeReminderAt(idx);
		UserSettings u = SessionManager.getInstance().getCurrentUser();
		try {
			JSONObject userAttribs = new JSONObject(u.userAttribs);
			userAttribs.put("reminders", reminders);
			u.userAttribs = userAttribs.toString();
			userRepository.saveUserInTransaction(u, true);
			((MySymptomsActivity) getActivity()).scheduleReminders();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MySymptomsApplication.getInstance().requestSync();
		populateList();
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add) {
			openNewReminder();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void handleAction(PickerEvent event) {}

	/**
	 * Any API response, whatever its content, only triggers a sync.
	 */
	@Override
	public void onResponse(JSONObject response) {
		MySymptomsApplication a = MySymptomsApplication.getInstance();
		a.requestSync();
	}

	@Override
	public void onResult(Object target, String data) {

	}
}
