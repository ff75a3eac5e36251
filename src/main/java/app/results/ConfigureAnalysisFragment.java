/*
 * Lets the user tune how the analysis runs for one symptom: the hours in the analysis window,
 * whether outcome intensity is used, and the intensity threshold with its greater-than or
 * less-than direction. The symptom is passed in through newInstance, and its stored configuration
 * is fetched or created in onCreateView. The options list is built from that configuration in
 * onStart and again after each change. Seek bar, list-click, date and page callbacks each write
 * into the shared analysisConfig and save it straight away through analysisConfigDao. The Done
 * menu item saves once more, requests a sync and goes back.
 */
package app.results;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sqlcipher.database.SQLiteDatabase;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;
import analysis.AnalysisConfigRepository;
import model.AnalysisPeriodRow;
import model.IntensityThresholdRow;
import model.SymptomItem;
import model.TextValue;

public class ConfigureAnalysisFragment extends BaseFragment implements ValueCallback,
		DiaryView,
		SeekBar.OnSeekBarChangeListener,
		AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

	/**
	 * Encrypted database handle, fetched again on each loadConfig.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Symptom whose configuration is edited. It is set only by newInstance and is read by
	 * loadConfig and by the title in onCreateView.
	 */
	private SymptomType symptomRecord;
	/**
	 * Package-private so that ConfigItemClickListener can toggle analysisConfig and save it
	 * through this repository.
	 */
	AnalysisConfigRepository analysisConfigDao;
	AnalysisFilter analysisConfig;

	private ArrayList items;
	private ListView optionsList;
	/**
	 * Chooses which end of the range onDateSet writes: true for the start date, false for the end
	 * date.
	 */
	private boolean settingStart;

	private View rootView;

	/**
	 * Kept so that onProgressChanged can tell the window seek bar from the threshold one by
	 * comparing tags with this row's hash code.
	 */
	private AnalysisPeriodRow hoursSeekItem;
	private IntensityThresholdRow thresholdItem;

	
	//////////////// COMMON METHODS ////////////////

	private void loadConfig()
	{
		// Needs symptomRecord and a signed-in user. The configuration is fetched or created by the
		// symptom's id and the user's id.
		database = EncryptedDbAdapter.getInstance().getDatabase();
		Account diaryUser = SessionManager.createUserRepository();
		this.analysisConfigDao = new AnalysisConfigRepository(database, diaryUser);
		// Keyed by the symptom's id, so each symptom gets its own configuration row, apart from
		// the row with id -1 that LightResultsFragment loads.
		this.analysisConfig = this.analysisConfigDao.getOrCreate(this.symptomRecord.id, SessionManager.getInstance().getCurrentUser().id);
	}
	
	/**
	 * Runs from onResume once authentication is ready. It only re-runs loadConfig, which replaces
	 * analysisConfig with the stored row, and does not rebuild the list.
	 */
	private void refreshConfig() {
		reloadConfig();
	}
	
	/**
	 * The fragment must be created through this method, because loadConfig reads symptomRecord.id
	 * and the field is set nowhere else.
	 */
	public static final ConfigureAnalysisFragment newInstance(SymptomType entry)
    {
        ConfigureAnalysisFragment fragment = new ConfigureAnalysisFragment();
        fragment.symptomRecord = entry;
        return fragment;
    }

	private void reloadConfig() {
		loadConfig();
	}

	//////////////// MENU ////////////////
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

		// Clears any items already in the menu so only this screen's menu is shown.
		menu.clear();
    	inflater.inflate(R.menu.menu_r_config, menu);        
    }
    	
	//////////////// LIFECYCLE METHODS ////////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    }
    
    /**
     * loadConfig must run here, before onStart, because rebuildItems reads analysisConfig to fill
     * the rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Initialize the resources
    	this.rootView = inflater.inflate(R.layout.screen_config, container, false);
		trackScreen("ConfigureAnalysisFragment");

		// Load the analysis configuration for the symptomRecord
		loadConfig();
		
		// Bind the symptomRecord title
		TextView title = (TextView) rootView.findViewById(R.id.sc_title);
		title.setText("CONFIGURE ANALYSIS FOR\n" + symptomRecord.name);
		
		// The list items themselves are built in onStart()
		this.optionsList = (ListView) rootView.findViewById(R.id.sc_list);
		optionsList.setOnItemClickListener(new ConfigItemClickListener(this));

        ((ImageView) rootView.findViewById(R.id.sc_info_button)).setOnClickListener(new ConfigInfoClickListener(this));
		
		// Return the view
    	return rootView;
    }
	
    @Override
    public void onResume()
	{
        super.onResume();

		((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Configure Analysis");

		this.runWhenAuthReady(this::refreshConfig);
	}

    /**
     * Runs after onCreateView, so analysisConfig and optionsList are already set when the list is
     * built.
     */
    @Override
	public void onStart() {
		super.onStart();
		
		// Rebuild the list items
		rebuildItems();
	}
    

    //////////////// INTERFACE METHODS ////////////////
    
    @Override
    public void handleAction(PickerEvent action) {} 
    /**
     * The remaining picker and diary callbacks either do nothing or return false. Among them, only
     * showPage has an effect here.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {}	
    @Override
    public boolean isDateSet(String label) { return false; }	
    @Override
    public void setTimes(String label, String timeSummary) {}
	@Override
	public void setTitle2(String title) {}
	@Override
	public void removeEntry(String child) {}
	/**
	 * Serves as the threshold direction toggle: any panel id other than greaterthan_button sets
	 * greaterThan to false, and the change is saved at once.
	 */
	@Override
	public void showPage(int panel) {
		analysisConfig.greaterThan = panel == R.id.greaterthan_button;
		this.analysisConfigDao.saveEntryInTransaction(analysisConfig, true);
	}
	@Override
	public boolean isValid(String which) { return false; }
	
	
		
    //////////////// PICKER VALUE CALLBACK METHODS ////////////////
    
	/**
	 * Sets the start or the end date of the analysis range, depending on
	 * which one is being edited, then saves the configuration.
	 */
	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day)
	{
		// The start date keeps the stored date's calendar and is pinned to 00:00:00.000, and the
		// end date is pinned to 23:59:59.999. Picking the same day for both therefore covers that
		// whole day. The picker's month is zero-based, which matches Calendar.MONTH.
		if (settingStart == true) {
			GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
			cal.setTime(new Date(analysisConfig.startAnalysisDate));
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			analysisConfig.startAnalysisDate = cal.getTime().getTime();
		} else {
			GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
			Date curEndDate = new Date(analysisConfig.endAnalysisDate);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			analysisConfig.endAnalysisDate = cal.getTime().getTime();
		}
		
		// Save the data
		analysisConfigDao.saveEntry(analysisConfig, true);

		// Rebuild the items
		rebuildItems();
	}

	@Override
	public void onItemSelected(AdapterView arg0, View view, int arg2,
			long arg3) {
			// do nothing, handled in onItemClickListener
	}

	@Override
	public void onNothingSelected(AdapterView arg0) {
	}
    

    //////////////// METHODS FOR BUILDING THE LIST AND SETTING LIST ITEM ACTIONS ////////////////

	final void rebuildItems()
	{
		// Construct the list items
		this.items = new ArrayList<Object>();
		// A new list and a new adapter are built on every call, so the rows reflect the current
		// analysisConfig values.
		TextValue sourceTypesHeader = new TextValue("ANALYSIS WINDOW");
		this.items.add(sourceTypesHeader);
		// The window seek bar runs from 0 to 72 hours and starts at the saved analysisWindow.
		this.hoursSeekItem = new AnalysisPeriodRow(-1L, "Hours before symptom",
												   " hrs", "0 hrs", "72 hrs",
												   analysisConfig.analysisWindow, 0, 72);
		items.add(hoursSeekItem);

		// The intensity section is added only when the flag set by
		// LightResultsFragment.checkLicense is true, which happens when the analysisV1 licence is
		// held.
		if (MySymptomsApplication.isInitialized)
		{
			TextValue threasholdHeader = new TextValue("OUTCOME INTENSITY");
			this.items.add(threasholdHeader);

			String givenOrTaken = analysisConfig.useIntensity ? "ON" : "OFF";
			SymptomItem intensityItem = new SymptomItem("Use Outcome Intensity", givenOrTaken, false);
			this.items.add(intensityItem);

			// The bar is given the stored threshold minus 1: a saved threshold of 5 is passed as
			// 4, and onProgressChanged maps progress 4 back to 5.
			thresholdItem = new IntensityThresholdRow(
					-1L, "Outcome threshold",
					"", "", "",
					analysisConfig.intensityThreshold-1, 1, 9, analysisConfig.greaterThan);
			this.items.add(thresholdItem);
		}

		int[] formats = { 1, 2 };
		RowAdapter2 adapter = new RowAdapter2(getActivity(), this, this.items, formats);
		this.optionsList.setAdapter(adapter);
	}
	
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Both seek bar rows share this listener. The label it updates is looked up in the bar's
		// parent view.
		View seekView = (View) seekBar.getParent();
		TextView rightText = (TextView) seekView.findViewById(R.id.ap_righttext);
		// Set the actual value for the bar depending on which one it is
		if((Integer)seekBar.getTag() == hoursSeekItem.hashCode()) {
			rightText.setText(progress+" hrs");
			analysisConfig.analysisWindow = progress;
		} else {
			// Any bar whose tag is not the window row's hash code is treated as the threshold bar.
			// For example, progress 0 shows and stores 1.
			rightText.setText(""+(progress+1));
			analysisConfig.intensityThreshold = progress + 1;
		}

		// Saves on every progress change, whatever the value of fromUser.
		this.analysisConfigDao.saveEntryInTransaction(analysisConfig, true);
	}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}



	@Override
	public void onResult(Object val, String key) {

	}

	/**
	 * Done saves the configuration again, asks the application to sync and then goes back through
	 * the activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if(item.getItemId() == R.id.menu_r_config_done) {
			this.analysisConfigDao.saveEntryInTransaction(analysisConfig, true);
			MySymptomsApplication.getInstance().requestSync();
			((MySymptomsActivity)getActivity()).handleBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
