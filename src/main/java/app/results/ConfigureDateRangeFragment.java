/*
 * Lets the user pick the analysis period, either one of four presets or a custom start and end
 * date, kept in one AnalysisFilter. onCreateView must run first: it loads the config through
 * getOrCreate and sets up the list, and onStart's buildItems then reads both. Taps go to
 * DateRangeItemClickListener, which edits config and pickingStart on this fragment directly. For
 * the two date rows it opens a DatePickerFragment whose result returns to onDateSet. Each change
 * is saved through saveAndRefresh and the list is rebuilt. The Done menu item requests a sync and
 * navigates back.
 */
package app.results;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import app.model.AnalysisFilter;
import app.ui.dialogs.BaseFragment;
import analysis.AnalysisConfigRepository;
import model.SymptomItem;
import model.SymptomValue;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;

/**
 * A fragment which allows configuration of the results screens
 */
public class ConfigureDateRangeFragment extends BaseFragment
        implements DiaryView, ValueCallback, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
    private ListView listView;

    /**
     * Row order is fixed and matched by position in DateRangeItemClickListener: rows 0 to 3 are
     * the presets, 4 is the start date and 5 is the end date.
     */
    private ArrayList items;
    /**
     * Set by the click listener just before the date picker opens; onDateSet reads it to decide
     * which bound the picked day replaces.
     */
    boolean pickingStart;
    /**
     * Loaded once in onCreateView and changed in place, both here and by
     * DateRangeItemClickListener.
     */
    AnalysisFilter config;
    private AnalysisConfigRepository analysisRep;
    private SQLiteDatabase database;
    private View rootView;

    /**
     * Only persists config through the repository; callers rebuild the list themselves with
     * buildItems.
     */
    final void saveAndRefresh()
    {
        analysisRep.saveEntryInTransaction(config, true);
    }

    private void initRepository()
    {
        // Runs from onCreateView and again on each resume through refreshData and reloadData, so
        // database and repository are fetched again each time.
        database = EncryptedDbAdapter.getInstance().getDatabase();
        analysisRep = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
    }

    private void refreshData()
    {
        reloadData();
    }

    /**
     * @return an instance of the fragment
     */
    public static final ConfigureDateRangeFragment newInstance()
    {
        return new ConfigureDateRangeFragment();
    }

    /**
     * Only recreates the repository; config is not read again, so edits held in memory stay.
     */
    private void reloadData()
    {
        initRepository();
    }

    public void onResume()
    {
        super.onResume();
        // initialise the action bar
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Configure Date Range");
        // The refresh is handed to runWhenAuthReady as a callback instead of being run directly
        // here.
        runWhenAuthReady(() -> refreshData());
    }

    @Override
    public void setTimes(final String time1, final String time2)
    {

    }

    @Override
    public boolean isValid(final String time)
    {
        return false;
    }

    @Override
    public boolean isDateSet(final String date)
    {
        return false;
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hours, final int minutes)
    {

    }

    @Override
    public void setTitle2(final String text)
    {

    }

    @Override
    public void handleAction(final PickerEvent pickerWrapper)
    {

    }

    @Override
    public void removeEntry(final String entry)
    {

    }

    @Override
    public void onResult(final Object result, final String from)
    {

    }

    public void onStart()
    {
        super.onStart();
        // Rebuilt each time the fragment starts, so the list matches config; needs config and
        // listView from onCreateView.
        buildItems();
    }

    /**
     * Fills the list with the period presets and the start and end dates
     */
    final void buildItems()
    {
        items = new ArrayList();
        // Only the preset equal to periodPreset gets the check drawable, the others get -1. For
        // example periodPreset 2 marks just "Past 3 Months".
        int selectedIcon = config.periodPreset == 0 ? R.drawable.navigation_accept : -1;
        SymptomValue symptomValue = new SymptomValue("All", selectedIcon);
        items.add(symptomValue);
        selectedIcon = config.periodPreset == 1 ? R.drawable.navigation_accept : -1;
        symptomValue = new SymptomValue("Past 6 Months", selectedIcon);
        items.add(symptomValue);
        selectedIcon = config.periodPreset == 2 ? R.drawable.navigation_accept : -1;
        symptomValue = new SymptomValue("Past 3 Months", selectedIcon);
        items.add(symptomValue);
        selectedIcon = config.periodPreset == 3 ? R.drawable.navigation_accept : -1;
        symptomValue = new SymptomValue("Date Range (set below)", selectedIcon);
        items.add(symptomValue);

        // The pattern gives the full weekday name, a two-digit day, the short month name and a
        // four-digit year, taken from the millisecond timestamp.
        final String sday = DateFormat.format("EEEE dd MMM yyyy", config.startAnalysisDate).toString();
        final SymptomItem item = new SymptomItem("Start Date", sday, false);
        items.add(item);

        final String day = DateFormat.format("EEEE dd MMM yyyy", config.endAnalysisDate).toString();
        final SymptomItem item2 = new SymptomItem("End Date", day, false);
        items.add(item2);

        // A new adapter replaces the previous one on every rebuild, so the check icon moves to the
        // chosen row.
        final RowAdapter2 adapter = new RowAdapter2(getActivity(), this, items, new int[]
        {
                6
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onProgressChanged(final SeekBar arg0, final int arg1, final boolean arg2)
    {

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar)
    {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the Done item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so only this screen's menu is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_r_config, menu);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.screen_config, container, false);
        initRepository();

        // Passes -1L in the position where LightTrendChartFragment passes a symptom id. The
        // current user is dereferenced without a null check.
        config = analysisRep.getOrCreate(
                -1L,
                SessionManager.getInstance().getCurrentUser().id);

        trackScreen("ConfigureDateRange");
        ((TextView) rootView.findViewById(R.id.sc_title)).setText("CONFIGURE DATE RANGE");
        listView = (ListView) rootView.findViewById(R.id.sc_list);
        listView.setOnItemClickListener(new DateRangeItemClickListener(this));
        final ImageView button = (ImageView) rootView.findViewById(R.id.sc_info_button);
        button.setOnClickListener(new UserGuideClickListener(this));
        return rootView;
    }

    @Override
    public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3)
    {

    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0)
    {

    }

    @Override
    public void onDateSet(final DatePicker arg0, final int year, final int month, final int day)
    {
        // month arrives zero-based from the picker and Calendar.MONTH is zero-based too, so it is
        // set unchanged. The start is moved to 00:00:00.000 of the chosen day.
        if (pickingStart)
        {
            final GregorianCalendar date = (GregorianCalendar) Calendar.getInstance();
            final Date existingDate = new Date(config.startAnalysisDate);
            date.setTime(existingDate);
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month);
            date.set(Calendar.DAY_OF_MONTH, day);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            config.startAnalysisDate = date.getTime().getTime();
        }
        else
        {
            // The end is set to 23:59:59.999 so the whole chosen day falls inside the range.
            final GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
            final Date newDate = new Date(config.endAnalysisDate);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);

            config.endAnalysisDate = calendar.getTime().getTime();
        }
        // Saves before rebuilding, so the list shows the stored value.
        saveAndRefresh();
        buildItems();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Done requests a sync and then goes back; returning true consumes the event. Any other
        // item goes to the superclass.
        if (item.getItemId() == R.id.menu_r_config_done)
        {
            MySymptomsApplication.getInstance().requestSync();
            final MySymptomsActivity activity = (MySymptomsActivity) getActivity();
            activity.handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showPage(final int position)
    {

    }
}
