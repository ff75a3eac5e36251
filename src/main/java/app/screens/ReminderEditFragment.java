/*
 * Creates or edits one daily reminder, kept in a JSON array inside the user's attribute JSON.
 * newInstance stores the mode, the array, the entry's index and a notification id counter.
 * onCreateView loads that entry, or fills defaults in CREATE mode, and rebuildList draws a time
 * row and a list of symptoms. onTimeSet changes reminderTime and onItemSelected changes eventName.
 * Done calls saveReminder, which writes the entry back into the same array, saves the user,
 * requests a sync and reschedules reminders.
 */
package app.screens;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ui.dialogs.BaseFragment;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.ValueCallback;
import icons.IconMapper;
import app.model.Account;
import app.model.EventType;
import app.model.UserSettings;
import app.symptoms.TimePickerFragment;
import analysis.IngestedEventTypeDao;
import analysis.UserRepository;
import model.IconTextRow;
import model.ItemGroup;
import model.TextValue;
import app.account.SessionManager;
import app.EncryptedDbAdapter;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderEditFragment extends BaseFragment implements DiaryView, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, TimePickerDialog.OnTimeSetListener, ValueCallback{

	/**
	 * Only the hour and minute matter; the date part is the epoch day, as built in onCreateView
	 * and onTimeSet.
	 */
	private Date reminderTime;
	private String eventName;
	/**
	 * The symptoms listed, in row order, so onItemSelected can map a position back to its event
	 * type.
	 */
	private ArrayList symptoms;
	private int selectedIndex = 0;
	private int position;
	private int nextNotificationId = 0;
	private int notificationId = 0;
	private boolean isNew = false;
	/**
	 * The array object passed to newInstance, so saveReminder changes the caller's array as well.
	 */
	private JSONArray reminders;
	private ArrayList items;
	private SQLiteDatabase database;
	private UserRepository reminderStore;
	private IngestedEventTypeDao symptomStore;
	private RowAdapter itemAdapter;
	private View.OnClickListener clickListener;
	private View rootView;
	private ScrollView scrollView;
	private ScreenMode mode;

	
	/**
	 * Rebuilds the reminder from the current fields: CREATE appends a new object, and any other
	 * mode updates the entry at position. The array is then stored under "reminders" in the user's
	 * attribute JSON. On a JSONException that update is skipped, but the user is still saved, a
	 * sync is requested and reminders are rescheduled, in that order.
	 */
	private void saveReminder(){		
		
		UserSettings su = SessionManager.getInstance().getCurrentUser();
		JSONObject attribs;
		try {
			attribs = new JSONObject(su.userAttribs);
		
			
			if (mode == ScreenMode.CREATE){
				if (reminders == null) reminders = new JSONArray(); 		
				JSONObject reminder = new JSONObject();
				reminder.put("timeOfDay",reminderTime.getTime());
				reminder.put("eventName",eventName);
				reminder.put("notificationId",notificationId);
				reminder.put("username", su.username);
			
				reminders.put(reminder);
			} else {
				JSONObject reminder = reminders.getJSONObject(position);
				reminder.put("timeOfDay",reminderTime.getTime());
				reminder.put("eventName",eventName);
				reminder.put("notificationId", notificationId);
				reminder.put("username", su.username);
				// The object was already changed in place, so putting it back at position replaces
				// it with itself and leaves the length unchanged.
				reminders.put(position,reminder);		
			}		
			attribs.put("reminders", reminders);	
			su.userAttribs = attribs.toString();
		} catch (JSONException e) {			
			e.printStackTrace();			
		}
		this.reminderStore.saveUserInTransaction(su, true);
		MySymptomsApplication.getInstance().requestSync();
		MySymptomsActivity ma = ((MySymptomsActivity)getActivity());
		ma.scheduleReminders();
	
	}



	
	
	/**
	 * Gets the database from EncryptedDbAdapter and builds both stores on it; onCreateView calls
	 * this before rebuildList because the symptom list and icon lookups need them.
	 */
	private void initStores() {
		EncryptedDbAdapter dh = EncryptedDbAdapter.getInstance();
		database = dh.getDatabase();
		Account ad = SessionManager.createUserRepository();
		reminderStore = new UserRepository(database,ad);		
		symptomStore = new IngestedEventTypeDao(database);
	}
	
	
	private void refreshStores() {
		reloadStores();		
	}
	
	/**
	 * Sets the fields directly on the new instance; in CREATE mode onCreateView adds one to
	 * nextNotificationId to get the new reminder's id.
	 */
	public static final ReminderEditFragment newInstance(ScreenMode mode, JSONArray reminders, int position, int nextNotificationId, boolean isNew) {
		
		ReminderEditFragment f = new ReminderEditFragment();		
		f.mode = mode;
		f.reminders = reminders;
		f.position = position;
		f.nextNotificationId =  nextNotificationId;
		f.isNew = isNew;
		return f;
	}
	
	
    /**
     * Opens the time picker preset to reminderTime's hour and minute in the local zone, passed as
     * the "hours" and "mins" arguments. The chosen time comes back through onTimeSet because this
     * fragment is the listener, and reminderTime must already be set.
     */
    final void showTimePicker(){
    	
    	FragmentTransaction ft = getFragmentManager().beginTransaction();
        TimePickerFragment ab = new TimePickerFragment();    
        GregorianCalendar calDate = (GregorianCalendar) GregorianCalendar.getInstance();
        int hourOfDay, minute;
        
        calDate.setTime(reminderTime);        
        
    	hourOfDay = calDate.get(Calendar.HOUR_OF_DAY);
    	minute = calDate.get(Calendar.MINUTE);
        
    	Bundle args = new Bundle();
    	args.putInt("hours",hourOfDay);
    	args.putInt("mins",minute);
    	ab.setArguments(args);    
    	ab.setOnTimeSetListener(this);	
        ab.show(ft, "dialog");
    }
	
	private void reloadStores() {
		this.initStores(); 		
	}	
	
	/**
	 * Rebuilds the whole screen from current state: a heading, a row showing reminderTime, a
	 * second heading, then a group of symptoms. Each rebuild replaces the scroll view's content.
	 */
	private void rebuildList(){
		
		//entry values
		this.items = new ArrayList();
	
		
		//start strings
		TextValue noStart = new TextValue("Remind me at:");			
		items.add(noStart);
		
		
		SimpleDateFormat s = null;
				 
		// A time of 13:05 shows as "13:05" under the 24-hour setting and as "1:05" with a locale
		// AM/PM marker otherwise.
		if (android.text.format.DateFormat.is24HourFormat(getActivity()))
			s = new SimpleDateFormat("HH:mm");
		else
			s = new SimpleDateFormat("h:mm a");
		
		IconMapper iconMapper = new IconMapper(database);
		int iconId	= iconMapper.getIconId("clock");
		
		String res = s.format(reminderTime);
		IconTextRow noRow = new IconTextRow("-1",iconId,res,null,false,true,-1);	
		items.add(noRow);
		
		TextValue symptomsHeader = new TextValue("If I have yet to log:");			
				
		items.add(symptomsHeader);
		
		// Only event types whose position is strictly between 0 and 7 are listed.
		symptoms = this.symptomStore.listByPosition("position>0 AND position<7");
		ArrayList symItems = new ArrayList();
		int groupSelection = 0;
		
		for (int i=0;i<symptoms.size();i++){
			EventType temp = (EventType) symptoms.get(i);
				
				
			String resString = temp.name;
			iconId	= iconMapper.getIconId(resString);
			IconTextRow value = new IconTextRow(""+temp.id,iconId,resString,temp,false,true,-1);
			value.textColor = Color.BLACK;		
			symItems.add(value);
			// The match ignores case; if nothing matches, the group selects index 0 and
			// selectedIndex keeps its earlier value.
			if (temp.name.equalsIgnoreCase(eventName)){
				selectedIndex = i;
				groupSelection = i;
			}
		}
		
		// iconId still holds the value from the last loop pass: the last symptom's icon, or the
		// clock icon when no symptoms are listed.
		ItemGroup symptomGroup = new ItemGroup(iconId,symItems,groupSelection);
		items.add(symptomGroup);

		
		
		// picker row types handed to the adapter
		int picktypes[] =  new int[] { 4 };
	
		this.itemAdapter = new RowAdapter(getActivity(),this, items, picktypes);
		
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);            
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);        
		ll.setLayoutParams(lp);
		ll.setPadding(0, 10, 0, 10);
		
		// A ScrollView may hold only one direct child, so the old layout must be removed before
		// the new one is added.
		scrollView.removeAllViews();
		scrollView.addView(ll);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  

		
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		View v;

		
		
		// Each row gets its index as view id and the same click listener; the vertical
		// LinearLayout stacks the rows in adapter order.
		for (int i=0;i<itemAdapter.getCount();i++)
		{

			v = itemAdapter.createRowView(i);
			v.setId(i);
			
			if ( i > 0){
				params.addRule(RelativeLayout.BELOW,i-1);
			}

			ll.addView(v,params);			
			v.setOnClickListener(clickListener);
			
		}
		scrollView.invalidate();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Rebuilds the stores on each resume by handing refreshStores to runWhenAuthReady.
		runWhenAuthReady(() -> { refreshStores();});			
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);  
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.clear();
		// Replaces any inherited items with this screen's menu, whose done and cancel items
		// onOptionsItemSelected handles.
		menuInflater.inflate(R.menu.menu_o_orgret, menu);
		
	}

	/**
	 * Loads the entry at position when the array exists and the index is in range; a JSON error is
	 * logged and leaves the fields as they were. CREATE mode then overrides them with midnight,
	 * "Breakfast" and a fresh id before the list is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
 Bundle savedInstanceState) {
		
		
		rootView =  inflater.inflate(R.layout.screen_scrollview, container, false);
		scrollView = rootView.findViewById(R.id.scrollView);
		trackScreen("NewReminderFragment");
		
		
		initStores();
        String title;
        
        if (mode == ScreenMode.CREATE) {
        	title = "New Reminder";
        } else {
        	title = "Edit Reminder";
        }
        				
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
		clickListener = new ChangePasswordClickListener(this);
		
		//get the reminder
		try {
			if (reminders != null && position < reminders.length()) {
				JSONObject reminder = reminders.getJSONObject(position);
				long timeOfDay = reminder.getLong("timeOfDay");
				reminderTime = new Date(timeOfDay);
				eventName = reminder.getString("eventName");
				notificationId = reminder.getInt("notificationId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		if (mode == ScreenMode.CREATE) {
		    // add a new record        	        
		    GregorianCalendar calDate = (GregorianCalendar) GregorianCalendar.getInstance();
		    // Starting from epoch zero fixes the date, so only the hour and minute vary; setting
		    // both in the local zone gives midnight of that day.
		    calDate.setTimeInMillis(0);
		    calDate.set(Calendar.HOUR_OF_DAY, 0);
		    calDate.set(Calendar.MINUTE, 0);
		    
		    reminderTime = calDate.getTime();
		    eventName = "Breakfast";
		    // For example, a nextNotificationId of 3 gives the new reminder id 4.
		    ++nextNotificationId;
		    notificationId = nextNotificationId;      				        	       
		}
		
		this.rebuildList();
		return rootView;
			
		
		
	}



	@Override
	public void removeEntry(String tag) {
		
	}

	@Override
	public void setTimes(String newStart, String newEnd) {
		
	}

	@Override
	public boolean isDateSet(String dateref) {
		return false;
	}

	@Override
	public void setTitle2(String newTitle) {
		
	}

	@Override
	public void onResult(Object o, String tag) {
		
	}

	@Override
	public void handleAction(PickerEvent action) {
		
	}


	@Override
	public boolean isValid(String dateref) {
		return false;
	}


	@Override
	public void showPage(int pageNo) {
		
	}


	/**
	 * position indexes symptoms; that event type's name becomes eventName, which saveReminder
	 * stores.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
	
		if (this.selectedIndex != position){
			this.selectedIndex = position;

		}	
		EventType et = (EventType)symptoms.get(selectedIndex);
		eventName = et.name;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}


	/**
	 * Uses the same epoch-day construction as onCreateView: picking 7:30 gives 07:30 local time on
	 * that day, and the list is redrawn to show it.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		GregorianCalendar calDate = (GregorianCalendar) GregorianCalendar.getInstance();
        calDate.setTimeInMillis(0);
        calDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calDate.set(Calendar.MINUTE, minute);
        
        reminderTime = calDate.getTime();
        rebuildList();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		MySymptomsActivity mainActivity = ((MySymptomsActivity)getActivity());
		
		// Done saves before going back; cancel goes back without calling saveReminder, so the
		// array is left unchanged.
		if (id == R.id.menu_o_orgret_done) {
			//update record
			this.saveReminder();
			mainActivity.handleBack();			
			return true;
		}
		if (id == R.id.menu_o_orgret_cancel) {
			//back button equivalent			
			mainActivity.handleBack();
			return true;
		}
		return super.onOptionsItemSelected(item);

		
	}


	
	
	
	
}
