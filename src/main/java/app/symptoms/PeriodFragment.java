/*
 * Edits one period diary event: its start, an optional duration and end, one intensity shared by
 * all its details, and notes, shown as rows that buildRows lays into a scroll view. Row taps and
 * picker dialogs call back into handleAction, onTimeSet, onDateSet, onProgressChanged and
 * onResult, which change event.timestamp, endTime, durationMinutes and intensity. pickerField and
 * lastPickerField record which of start, end or duration was edited, and so decide which value is
 * held fixed. Done runs saveEvent, which writes through the DAOs from initStores, requests a sync
 * and leaves the screen.
 */
package app.symptoms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.SessionManager;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import app.EncryptedDbAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.ValueCallback;
import icons.IconMapper;
import app.helpers.SelectionHelper;
import app.model.Account;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import model.DefaultSize;
import model.IconTextRow;
import model.ItemGroup;
import model.NameOnly;
import model.RangeRecord;
import model.SymptomRow;
import model.TextValue;
import model.TimeDateRow;
import app.startup.Resettable;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

public class PeriodFragment extends BaseFragment 
implements DiaryView, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener,  ValueCallback, 
DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Resettable {

	/**
	 * Created in onCreateView and attached to every row view that buildRows adds.
	 */
	private View.OnClickListener itemClickListener;
	private IngestedEvent event;
	private RowAdapter adapter;

	/**
	 * These four DAOs are replaced on every initStores call, so each reload works with new objects
	 * over the same database handle.
	 */
	private IngestedDetailDao ratingStore;
	private IngestedEventDao eventStore;
	private IngestedItemDao intensityStore;
	private IngestedEventTypeDao periodStore;

	private SQLiteDatabase db;
	/**
	 * The time field last changed by a picker, highlighted in buildRows; lastPickerField keeps the
	 * one before it, which onTimeSet uses to choose the value to hold fixed.
	 */
	private TimeField3 pickerField;
	private View rootView;

	private TimeDateRow durationRow;
	private TimeDateRow startRow;    

	private TimeDateRow endRow;

	/**
	 * When true the Duration and End rows are shown; onCreateView always sets it true and showPage
	 * toggles it.
	 */
	boolean durationMode;
	private ScrollView scrollView;

	private EditMode3 mode;
	private ListView listView;
	/**
	 * True only while a start or end time picker is open; showDurationPicker and the date path
	 * clear it, which sends onTimeSet to its duration branch.
	 */
	private boolean pickingDate=true;
	/**
	 * Minutes from start to end; buildRows derives endTime from it, so every picker path must keep
	 * it in step with endTime.
	 */
	private int durationMinutes=0;
	private boolean firstLoad = true;
	/**
	 * Selects the end rather than the start in onDateSet and onTimeSet; handleAction sets it
	 * before each picker is shown.
	 */
	private boolean pickingEnd=false;
	/**
	 * Null until the first buildRows, which runs in onCreateView before any picker can report
	 * back.
	 */
	private Date endTime = null;
	// pending action after datepicker
	int pendingAction = 0;
	int pickedHour = 0;
	int pickedMinute = 0;
	private boolean initialLoad = true;
	/**
	 * One value written to every detail on save; set from the seek bar.
	 */
	private int intensity = 0;
	private void onValueChanged() {

	}
	/**
	 * Set by picker, seek bar and action callbacks, and read by reset() as a sign of unsaved
	 * edits.
	 */
	private boolean changed = false;
	private ArrayList<IngestedDetail> editedItems;
	private ArrayList originalItems;

	private TimeField3 lastPickerField;

	private SelectionHelper rowAdapterHelper;

	private ArrayList rows;

	/**
	 * Stamps the event, sets syncStatus to 0, then writes by mode: VIEW updates the event and each
	 * detail, while CREATE inserts the event first so its new id can be put on each detail before
	 * it is inserted. Any other mode writes nothing here but still requests a sync and leaves the
	 * screen.
	 */
	private void saveEvent() {
		event.lastModified = new Date();
		event.syncStatus = 0;
		if (mode==EditMode3.VIEW) {
			eventStore.markDirtyInTransaction(event);

			// Copy details
			for (IngestedDetail rating : editedItems) {
				rating.intensity = intensity;
				rating.duration = durationMinutes;
				ratingStore.updateInTransaction(rating);
			}

		} else if (mode==EditMode3.CREATE) {
			// Only the event insert is guarded; if it throws, an error dialog is shown and the
			// method returns before any detail is inserted and without leaving the screen.
			try {
				long rid = eventStore.insertEventInTransaction(event);
				event.id = rid;
			} catch (Exception e) {
				DialogUtils.reportError(getActivity(),"Save failed",
						"Couldn't save event due to an error.\n\n" +
								"Please try restarting your device.",
								"\n\nAPP EXCEPTION:\n\n" + "Save event exception: " + Log.getStackTraceString(e));
				return;
			}
			for (IngestedDetail rating : editedItems) {
				rating.eventId = event.id;
				rating.intensity = intensity;
				rating.duration = durationMinutes;
				ratingStore.insertInTransaction(rating);
			}
		}

		MySymptomsApplication.getInstance().requestSync();
		returnToParent();
	}
	/**
	 * The Yes button goes through ConfirmActionClickListener; the dialog cannot be dismissed by
	 * tapping outside it or pressing Back.
	 */
	private void confirmDelete() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialogBuilder.setTitle("Delete Event");
		dialogBuilder.setMessage("Are you sure you want to delete this event?")
		.setCancelable(false)
		.setPositiveButton("Yes", new ConfirmActionClickListener(this))
		.setNegativeButton("No", new CancelDialogClickListener(this));
		AlertDialog alertDialogAndroid = dialogBuilder.create();
		alertDialogAndroid.show();
	}

	/**
	 * Marks the event deleted and dirty; saveEvent then stamps it, writes it again in VIEW mode
	 * and leaves the screen.
	 */
	final void deleteEvent() {
		event.deleted = true;
		eventStore.markDirtyInTransaction(event);
		this.saveEvent(); // will also return to parent
	}
	final void cancelEdit() {
		returnToParent();
	}
	/**
	 * Called from both onCreateView and loadData; each call takes the database from
	 * EncryptedDbAdapter and builds the DAOs against the current user repository.
	 */
	private void initStores() {
		db = EncryptedDbAdapter.getInstance().getDatabase();
		Account repo = SessionManager.createUserRepository();
		intensityStore = new IngestedItemDao(db, repo);
		eventStore = new IngestedEventDao(db, repo);
		periodStore = new IngestedEventTypeDao(db);
		ratingStore = new IngestedDetailDao(db, repo);
		rowAdapterHelper = new SelectionHelper(this);
	}
	/**
	 * Compares only presence and size: the lists count as the same when a is null, or when b is
	 * non-null with the same size, and elements are never checked. For example, a with 2 items and
	 * b with 3 gives false.
	 */
	private boolean sameItems(ArrayList a, ArrayList b) {
		if (a!=null) {
			if (b==null) return false;
			else if (b.size() != a.size()) return false;
		}
		return true;
	}
	private void reload() {
		this.loadData();
	}

	/**
	 * The event, items and mode go straight into fields and the Bundle stays empty; both item
	 * fields refer to the same list object passed in, which may be null.
	 */
	public static final PeriodFragment newInstance(IngestedEvent event, ArrayList eventItems, EditMode3 mode) {
		PeriodFragment f = new PeriodFragment();

		Bundle args = new Bundle(1);
		f.event = event;
		f.setArguments(args);
		f.mode = mode;
		f.originalItems = eventItems;
		f.editedItems = eventItems;
		return f;
	}
	/**
	 * In VIEW mode the activity goes back one step; any other mode pops the back stack to entry 0.
	 */
	private void returnToParent() {
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		if (mode == EditMode3.VIEW) {
			a.handleBack();
		} else {
			a.popFragmentsTo(0);
		}
	}

	private void resetPicker() {

	}
	/**
	 * Shown by reset when edits are detected; the Yes and No actions are handled by
	 * SaveClickListener and KeepEditingClickListener.
	 */
	private void confirmDiscard() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialogBuilder.setTitle("Discard Changes");
		dialogBuilder.setMessage("Are you sure you want to discard any changes you've made?")
		.setCancelable(false)
		.setPositiveButton("Yes", new SaveClickListener(this))
		.setNegativeButton("No", new KeepEditingClickListener(this));
		AlertDialog alertDialogAndroid = dialogBuilder.create();
		alertDialogAndroid.show();



	}
	/**
	 * Clearing pickingDate makes the picked value land in onTimeSet's duration branch; the picker
	 * opens at the current durationMinutes.
	 */
	final void showDurationPicker() {
		pickingDate = false;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();    

		DurationPickerFragment picker = DurationPickerFragment.newInstance(this, "Duration", durationMinutes);

		picker.show(ft, "dialog");

	}
	/**
	 * With no signed-in user the stores are still created, but no rows are built.
	 */
	private void loadData() {    	
		initStores();    	
		if (SessionManager.getInstance().getCurrentUser() == null) return;
		buildRows();
	}
	/**
	 * Rebuilds every row and the whole view tree from the current state, and recomputes endTime as
	 * event.timestamp plus durationMinutes, so any picker result must be reflected in those two
	 * values before this runs.
	 */
	private void buildRows() {

		SimpleDateFormat sdf= new SimpleDateFormat("EEE dd MMM yyyy");   
		String dateString =sdf.format(event.timestamp);


		SimpleDateFormat timeFormat;  
		if (android.text.format.DateFormat.is24HourFormat(getActivity())) {
			timeFormat = new SimpleDateFormat("HH:mm");
		} else {
			timeFormat = new SimpleDateFormat("h:mm a");
		}

		String timeString = timeFormat.format(event.timestamp);

		// UPDATE ADAPTER
		rows = new ArrayList();



		/*
		 * Period type
		 */
		IconMapper iconMapper = new IconMapper(db);
		DefaultSize dSizePadding = new DefaultSize(5);
		rows.add(dSizePadding);

		int icon = iconMapper.getIconId("Period");
		ArrayList extraCells = new ArrayList();

		IconTextRow iconTextRow = new IconTextRow("",
				icon,
				"Period",   
				null,
				false,            
				true,
				-1);

		iconTextRow.textColor= Color.BLACK;
		iconTextRow.color = Color.WHITE;

		extraCells.add( iconTextRow);
		ItemGroup groupA = new ItemGroup(Color.WHITE, 
				extraCells,
				0);
		rows.add(groupA);
		/*
		 * Date / time
		 */

		icon = iconMapper.getIconId("clock");
		// The Start row is highlighted when the start was the last field picked.
		startRow = new TimeDateRow(icon, "Start", timeString,  dateString, iconTextRow.color,
				pickerField == TimeField3.STARTTIME);
		rows.add(startRow);
		String durString;
		// Splits the minutes for the label: 135 gives hours 2 and mins 15, shown as "2 hrs 15
		// mins".
		int hours = (durationMinutes / 60);
		int mins = durationMinutes - (hours * 60);
		durString = hours + " hrs "+  mins + " mins";
		// An end picked earlier survives only through durationMinutes: start 10:00 with 135
		// minutes gives an end of 12:15.
		GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
		gc1.setTime(event.timestamp);
		gc1.add(Calendar.MINUTE, durationMinutes);
		endTime = gc1.getTime();
		String endDateString =  sdf.format(endTime);
		String endTimeString =  timeFormat.format(endTime);

		if (durationMode) {

			icon = iconMapper.getIconId("clock_duration");

			durationRow = new TimeDateRow(icon,                
					"Duration",
					durString, null,
					iconTextRow.color,
					pickerField == TimeField3.DURATION);
			rows.add(durationRow);

			// END TIME

			icon = iconMapper.getIconId("clock_end");

			endRow = new TimeDateRow(icon,
					"End",
					endTimeString, endDateString,
					iconTextRow.color,
							pickerField == TimeField3.ENDTIME);
			rows.add(endRow);
		}

		/*
		 * Intensity
		 */
		TextValue tv2 =new TextValue("PERIOD INTENSITY");
		rows.add(tv2);
		SymptomRow r = new SymptomRow( -1L, "Intensity", intensity, "LOW", "HIGH");
		rows.add(r);

		/*
		 * Notes
		 */

		tv2 =new TextValue("NOTES");
		rows.add(tv2);

		NameOnly notesRow = new NameOnly(event.notes);
		rows.add(notesRow);
		// The DELETE row appears only for events being viewed or edited; its id 1001 is the page
		// id that showPage maps to confirmDelete.
		if (mode != EditMode3.CREATE && mode != EditMode3.COPY)
		{
			DefaultSize dSize = new DefaultSize();
			rows.add(dSize);

			int colour  = this.getResources().getColor(R.color.button_red);
			RangeRecord recordFile = new RangeRecord(
					1001,
					"DELETE",
					colour ,
					-1);
			rows.add(recordFile);
		}
		dSizePadding = new DefaultSize(20);
		rows.add(dSizePadding);

		int[] cellSizes = {2,1,1,1};

		if (adapter!=null) 
			adapter = null;
		// A new adapter is built on each call; its rows are not shown through listView, but each
		// row view is created by the adapter and added to a fresh vertical layout inside the
		// scroll view.
		adapter = new RowAdapter( this.getActivity(), this, rows, cellSizes);


		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setPadding(0, 10, 0, 10);
		RelativeLayout.LayoutParams lp;
		scrollView.removeAllViews();
		scrollView.addView(layout);
		// and then programmatically add each row view, also handling clicks the same as we do in the list view.    	
		lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		for (int i=0;i<adapter.getCount();i++) {
			View v = adapter.createRowView(i);    				

			// Each row view takes its index as id, which the BELOW rule refers to on the next
			// pass.
			v.setId(i);

			if (i>0) {
				lp.addRule(RelativeLayout.BELOW, i-1);
			}        		
			layout.addView(v, lp);
			v.setOnClickListener(itemClickListener);
		}
		scrollView.invalidate();   
	}
	@Override
	public void onResume() {
		super.onResume();    	
		((MySymptomsActivity) getActivity()).getTabListener().setEnabled(true);
		// Data is reloaded on every resume, deferred until authentication is ready.
		runWhenAuthReady(() -> reload());
	}

	@Override
	public void onResult(Object sender, String value) {
		// Takes the text from the notes row; it is stored only when saveEvent runs.
		event.notes = value;
	}
	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void setTimes(String timeString, String dateString) {

	}
	@Override
	public boolean isReady() {
		return false;
	}
	/**
	 * Loads the stored copy by uuid and compares it with the event in memory. Events without a
	 * uuid are judged only by item sizes and the changed flag. Any difference asks for
	 * confirmation, otherwise the screen is left at once.
	 */
	@Override
	public void reset() {
		boolean valueChanged = false;
		if (event.uuid!=null) {
			IngestedEvent original = eventStore.findByUuid(event.uuid);
			valueChanged =!(event.isSameAs(original));
		}
		boolean itemsChanged = !(sameItems(editedItems, originalItems));
		if (valueChanged || itemsChanged || changed) {
			confirmDiscard();
		} else {
			cancelEdit();
		}

	}
	@Override
	public boolean isDateSet(String dateString) {
		return false;
	}
	/**
	 * 1001 is the DELETE row; 1003 and 1004 both toggle duration mode.
	 */
	@Override
	public void showPage(int pageId) {
		switch (pageId) {
		case 1001:
			confirmDelete();
			break;
		case 1003:
		case 1004:
			durationMode = !durationMode;
			pendingAction = 2;

			// Turning duration mode off collapses the end onto the start, giving a period of zero
			// length.
			if (!durationMode) {
				endTime = event.timestamp;
				durationMinutes=0;
				pendingAction=0;
			}
			buildRows();


			break;
		}
	}
	@Override
	public void setTitle2(String newTitle) {

	}
	@Override
	public boolean isValid(String dateString) {
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	



		setHasOptionsMenu(true); // tell Android we need to override default options menu
		((MySymptomsActivity) getActivity()).getTabListener().setEnabled(true);

		changed = false;


	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// remove any icons that have been supplied by the parent activity
		menu.clear();
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_symptom_event, menu);       

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate( R.layout.screen_scrollview, container, false);
		scrollView  = (ScrollView) rootView.findViewById(R.id.scrollView);


		trackScreen("PeriodFragment");
		listView = (ListView) scrollView.findViewById(R.id.ss_list);

		// initialise stores before anything else
		initStores();


		// editedItems is null only when newInstance got no items; in VIEW mode the details are
		// loaded by event id and cloned, so edits don't touch originalItems.
		if (editedItems==null) {
			if (mode==EditMode3.VIEW) {
				String where = "ingestedevent_id=" + event.id;
				originalItems = ratingStore.queryDetails
						(where);
				editedItems = (ArrayList) originalItems.clone();
			} else {            	
				editedItems = new ArrayList();
			}     
		}


		// Runs once per fragment instance. With several details the loop leaves the values of the
		// last one; with none, one new detail built from fixed values is added so saveEvent has a
		// row to write.
		if (initialLoad) {
			initialLoad = false;
			if (editedItems.size() > 0) {
				for(IngestedDetail ir : editedItems) {
					durationMinutes = ir.duration;
					intensity = ir.intensity;				
				}		
			} else {
				IngestedDetail ir = new IngestedDetail(-1L, 0, 0, 0.0F, "ff09015d-0ea0-4345-99b9-5010fd326900", -1L, null);
				editedItems.add(ir);
			}
		}

		pickingEnd = false; // init default to picking START time
		lastPickerField = TimeField3.STARTTIME;
		pickerField=TimeField3.STARTTIME;

		// Start is the default for both picker trackers, and duration mode is always on when the
		// view is created.
		durationMode = true;


		itemClickListener = new ButtonClickListener(this);
		buildRows();

		return rootView;
	}    
	@Override
	public void removeEntry(String data) {

	}


	/**
	 * Changes only the calendar date and keeps the time of day; durations are millisecond gaps
	 * truncated to whole minutes. For the end, the start stays fixed: with start on the 1st at
	 * 10:00, moving the end to the 3rd at 12:00 gives 3000 minutes. For the start, endTime stays
	 * fixed and only the duration changes, with no clamping, so a start after the end gives a
	 * negative duration.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		changed = true;      
		// act differently for END time.
		GregorianCalendar gc1;
		if (pickingEnd) {
			if (pickerField!=TimeField3.ENDTIME) lastPickerField=pickerField;
			gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
			gc1.setTime(endTime);
			gc1.set(Calendar.YEAR, year );
			gc1.set(Calendar.MONTH, month );    		
			gc1.set(Calendar.DAY_OF_MONTH, day );	

			endTime = gc1.getTime();
			// always adjust duration
			durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
			pickerField = TimeField3.ENDTIME;
		} else {
			// START time
			if (pickerField!=TimeField3.STARTTIME) lastPickerField=pickerField;
			gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
			gc1.setTime(event.timestamp);
			gc1.set(Calendar.YEAR, year );
			gc1.set(Calendar.MONTH, month );    		
			gc1.set(Calendar.DAY_OF_MONTH, day );	

			// set date time.
			event.timestamp = gc1.getTime();
			// adjust duration only
			durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
			pickerField = TimeField3.STARTTIME;
		}



		buildRows();

		onValueChanged();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Shows the seek bar value in the row's label and stores it as the intensity; the row id text
	 * must parse as a long, or this throws NumberFormatException.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,    	
			boolean fromUser) {
		changed = true;
		View v = (View) seekBar.getParent();
		TextView tv = (TextView) v.findViewById(R.id.rs_textvalue);

		tv.setText(""+progress);

		Long activityId = Long.parseLong(
				((TextView) v.findViewById(R.id.rs_row_id)).getText().toString()
				);

		this.intensity = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Routes by pickingDate and pickingEnd to start time, end time or duration. When the field
	 * changes, each branch first saves the previous field in lastPickerField, then applies the
	 * picked value and adjusts the others so that start, end and durationMinutes agree before
	 * buildRows redraws.
	 */
	@Override
	public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
		changed = true;
		GregorianCalendar gc1 ;
		if (pickingDate && !pickingEnd) {
			if (pickerField!=TimeField3.STARTTIME) lastPickerField=pickerField;
			// START TIME ===================================================================================================

			gc1 = (GregorianCalendar) GregorianCalendar.getInstance();      
			gc1.setTime(event.timestamp);
			gc1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			gc1.set(Calendar.MINUTE, minute);
			event.timestamp = gc1.getTime();
			if (!durationMode) {
				// => endTime == event timestamp;
				endTime = event.timestamp;
				durationMinutes = 0;
			} else {
				// - 	if last look at duration and then START, add duration onto start for END time
				if (lastPickerField == TimeField3.DURATION) {
					// Example: start set to 09:00 with 90 minutes held gives an end of 10:30.
					gc1.setTime(event.timestamp);   		
					gc1.set(Calendar.HOUR_OF_DAY, hourOfDay);
					gc1.set(Calendar.MINUTE, minute);


					gc1.add(Calendar.MINUTE, durationMinutes);
					endTime = gc1.getTime();
				} else if (lastPickerField == TimeField3.ENDTIME) {
					// - 	last looked at END, adjust duration to match, and if start > end, make end = start;
					if (event.timestamp.compareTo(endTime)>0) {
						endTime = event.timestamp;
					}     
					// With the end edited last, the end is kept unless the new start passed it; in
					// that case it was pulled up to the start above, and this gives 0 minutes.
					durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
				} else {
					// - 	Any other case, if start > end, make end = start
					if (event.timestamp.compareTo(endTime)>0) {
						endTime = event.timestamp;
					}     
					durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
				}
			}
			pickerField = TimeField3.STARTTIME;
		} else if (pickingDate &&  pickingEnd){ // END TIME ============================================================================
			if (pickerField!=TimeField3.ENDTIME) lastPickerField=pickerField;
			gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
			gc1.setTime(endTime);
			gc1.set(Calendar.HOUR_OF_DAY, hourOfDay);
			gc1.set(Calendar.MINUTE, minute);
			endTime = gc1.getTime();

			// - looked at duration last: move start so the duration is kept
			// - otherwise: duration == difference between end and start
			if (lastPickerField == TimeField3.DURATION) {
				gc1.setTime(endTime);   		
				gc1.set(Calendar.HOUR_OF_DAY, hourOfDay);
				gc1.set(Calendar.MINUTE, minute);
				gc1.add(Calendar.MINUTE, -durationMinutes);    				
				event.timestamp = gc1.getTime();
			} else if (lastPickerField == TimeField3.STARTTIME) {
				// - 	last looked at START, adjust duration to match, and if start > end, make start = end;
				if (event.timestamp.compareTo(endTime)>0) {
					event.timestamp = endTime;
				}     
				durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
			} else {
				// - 	Any other case, if start > end, make start = end
				if (event.timestamp.compareTo(endTime)>0) {
					event.timestamp = endTime;
				}     
				durationMinutes  =  (int) ((endTime.getTime() - event.timestamp.getTime())/ (1000 * 60));
			}

			pickerField = TimeField3.ENDTIME;

		} else {
			// DURATION ==================================================================================================
			if (pickerField!=TimeField3.DURATION) lastPickerField=pickerField;
			gc1 = (GregorianCalendar) GregorianCalendar.getInstance();
			// The time picker's hours and minutes are read as a length: 1 and 45 give 105 minutes.
			durationMinutes = hourOfDay * 60 + minute;
			// If the end was edited last, the end is kept and the start moves back; if the start
			// was, the start is kept and the end moves out. Any other previous field returns
			// early, with durationMinutes already changed but no rows rebuilt.
			switch (lastPickerField) {
			case ENDTIME:
				gc1.setTime(endTime);   		    					
				gc1.add(Calendar.MINUTE, -durationMinutes);    				
				event.timestamp = gc1.getTime();
				break;
			case STARTTIME:
				gc1.setTime(event.timestamp);
				gc1.add(Calendar.MINUTE, durationMinutes);
				endTime = gc1.getTime();
				break;
			default:
				return;
			}
			pickerField=TimeField3.DURATION;

		}

		buildRows();

		onValueChanged();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		MySymptomsActivity a = (MySymptomsActivity) getActivity();
		// Done saves first, which also leaves the screen, then hides the keyboard if a view still
		// has focus; cancel leaves without the discard prompt that reset uses.
		if (item.getItemId() == R.id.done) {
			this.saveEvent();
			InputMethodManager imm = (InputMethodManager)a.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (a.getCurrentFocus()!=null) {
				imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		} else       if (item.getItemId() == R.id.cancel) {

			InputMethodManager imm = (InputMethodManager)a.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (a.getCurrentFocus()!=null) {
				imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			this.returnToParent();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}


	@Override
	public void handleAction(PickerEvent action) {
		changed = true;
		// Every action counts as a change for reset, even if the picker is then dismissed.
		if (action == PickerEvent.DURATION) {
			this.showDurationPicker();
		} else if (action == PickerEvent.TIME_START || action == PickerEvent.TIME_END) {
			pickingDate = true;
			pickingEnd = false;   	    	

			// split action into START and END.
			Date selectDate = event.timestamp;

			// The end picker opens at start plus duration, with 135 minutes added as 2 hours and
			// 15 minutes.
			if (action == PickerEvent.TIME_END) {
				pickingEnd = true;  
				GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
				gc1.setTime(event.timestamp);
				int hours = (durationMinutes / 60);
				int mins = durationMinutes - (hours * 60);		        	
				gc1.add(Calendar.HOUR, hours);
				gc1.add(Calendar.MINUTE, mins);
				selectDate=gc1.getTime();
			}

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();         	

			TimePickerFragment picker = new TimePickerFragment();

			GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
			gc.setTime(selectDate);
			int mHour = gc.get(Calendar.HOUR_OF_DAY);
			int mMinute = gc.get(Calendar.MINUTE);

			// TimePickerFragment reads the starting time from the "hours" and "mins" keys.
			Bundle args = new Bundle();
			args.putInt("hours", mHour);
			args.putInt("mins", mMinute);
			picker.setArguments(args);
			picker.setOnTimeSetListener(this);        	   	
			picker.show(ft, "dialog");        	
		} else if (action == PickerEvent.DATE_START || action == PickerEvent.DATE_END) {
			Date selectDate = event.timestamp;
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();            	
			DatePickerFragment pickerfragment = new DatePickerFragment();
			this.resetPicker();
			// pickingDate is cleared for date pickers; onDateSet looks only at pickingEnd.
			pickingDate = false;
			pickingEnd = false;
			if (action == PickerEvent.DATE_END) {
				pickingEnd = true;  
				GregorianCalendar gc1 = (GregorianCalendar) GregorianCalendar.getInstance();   
				gc1.setTime(event.timestamp);
				int hours = (durationMinutes / 60);
				int mins = durationMinutes - (hours * 60);		        	
				gc1.add(Calendar.HOUR, hours);
				gc1.add(Calendar.MINUTE, mins);
				selectDate=gc1.getTime();
			}

			Bundle args = new Bundle();
			// DatePickerFragment reads this key as epoch milliseconds in setArguments.
			args.putLong("date", selectDate.getTime());            	
			pickerfragment.setArguments(args);


			pickerfragment.setTargetListener(this);
			pickerfragment.show(ft, "dialog") ;
		}
	}
}
