/*
 * Lets the user choose a report period and a report format, then builds and executes a ReportTask
 * for that range. onCreateView binds the storage fields (database handle, the application's date
 * range and an ExportConfigDao) before building the list rows, which show preset periods and the
 * current start and end dates. Dates picked in a DatePickerDialog come back through onDateSet,
 * which snaps the chosen bound, passes the range to the DAO and rebuilds the list. setDateRange
 * stores millisecond bounds and opens a report-type dialog, and runReport hands those bounds and a
 * type code to ReportTask, so setDateRange must run before runReport.
 */
package app.screens;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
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
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import app.model.DateRange;
import app.ui.dialogs.BaseFragment;
import analysis.ExportConfigDao;
import model.SymptomItem;
import model.TextHolder;
import model.TextValue;

/**
 * Of the implemented callbacks, only onDateSet does any work; the seek bar, spinner, time picker
 * and DiaryView methods below are empty or return false.
 */
public class ExportDiaryFragment extends BaseFragment implements
        DiaryView,
        ValueCallback,
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private View rootView;
    private ListView listView;

    /**
     * Replaced with a new list on each buildItemList call; the adapter created there is given this
     * list.
     */
    private ArrayList items;

    /**
     * Chooses which bound onDateSet writes: true sets startAnalysisDate, false sets
     * endAnalysisDate.
     */
    boolean pickingStartDate;
    private SQLiteDatabase database;
    /**
     * Receives the whole filter after every date change in onDateSet.
     */
    ExportConfigDao filterStore;
    private MySymptomsActivity activity;
    /**
     * Written only by setDateRange and read by runReport; both stay 0 until setDateRange has run.
     */
    private long startMillis;
    private long endMillis;
    /**
     * Its startAnalysisDate and endAnalysisDate are read to label the date rows and overwritten by
     * onDateSet.
     */
    DateRange filter;

    /**
     * Maps CSV to the positive button, Web report to the negative and PDF to the neutral, each
     * listener receiving this fragment; setCancelable(false) stops back or an outside tap from
     * closing it, so one of the three must be chosen.
     */
    private void showReportTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Report Type");
        builder.setMessage("Which type of report do you require?")
                .setCancelable(false)
                .setPositiveButton("CSV", new DismissDialogClickListener(this))
                .setNegativeButton("Web report", new ReportDialogClickListener(this))
                .setNeutralButton("PDF", new ConfirmDialogClickListener(this));
        AlertDialog exportDialog = builder.create();
        exportDialog.show();
    }

    /**
     * Stores the bounds before opening the dialog, so runReport, which reads these fields, works
     * on the newly chosen range.
     */
    final void setDateRange(long start, long end){
        this.startMillis = start;
        this.endMillis = end;
        showReportTypeDialog();
    }

    final void runReport(int type) {
        // The type code is passed through unchecked; ReportTask receives the activity, the
        // database handle and both millisecond bounds.
        ReportTask task = new ReportTask(this.getActivity(), this.database, this.startMillis, this.endMillis, type);
        task.execute(new String[0]);
    }

    /**
     * Must run before buildItemList, which reads filter.startAnalysisDate and
     * filter.endAnalysisDate. The DAO uses the same database handle.
     */
    private void initStorage()
    {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        this.filter = (MySymptomsApplication.getInstance()).getDateRange();
        this.filterStore = new ExportConfigDao(this.database);
    }

    /**
     * Runs initStorage again through reinitStorage, rebinding database, filter and filterStore;
     * the list is not rebuilt here, so its date rows keep the values from the last buildItemList
     * call.
     */
    private void reloadStorage()
    {
        this.reinitStorage();
    }

    private void reinitStorage()
    {
        this.initStorage();
    }

    /**
     * Builds ten rows in order: heading, description, four period choices (All, Past Month, Past
     * Week, Date Range), a second heading, a hint, then the start and end dates. Each call makes a
     * new RowAdapter2 and replaces the list's adapter.
     */
    private void buildItemList()
    {
        this.items = new ArrayList();

        TextValue settingsHeading = new TextValue("REPORT PERIOD");
        this.items.add(settingsHeading);

        TextHolder rangeDesc = new TextHolder("To generate a diary report, please select a period below.");
        items.add(rangeDesc);

        SymptomItem all = new SymptomItem("All", "", false);
        items.add(all);
        SymptomItem past_month = new SymptomItem("Past Month", "", false);
        items.add(past_month);
        SymptomItem past_week = new SymptomItem("Past Week", "", false);
        items.add(past_week);
        SymptomItem past_range = new SymptomItem("Date Range (set below)", "", false);
        items.add(past_range);

        TextValue startHeading = new TextValue("DATE RANGE");
        this.items.add(startHeading);

        TextHolder info = new TextHolder("Set the start and end dates and then tap the Date Range option above.");
        items.add(info);

        // Formats the millisecond bound as weekday name, two-digit day, short month name and
        // four-digit year; filter must already be set by initStorage.
        String startDateStr = DateFormat.format("EEEE dd MMM yyyy", filter.startAnalysisDate).toString();
        SymptomItem startDate = new SymptomItem("Start Date", startDateStr, false);
        this.items.add(startDate);

        String endDateStr = DateFormat.format("EEEE dd MMM yyyy", filter.endAnalysisDate).toString();
        SymptomItem endDate = new SymptomItem("End Date", endDateStr, false);
        this.items.add(endDate);

        // Passed to RowAdapter2 together with the rows.
        int[] types = new int[] { 5, 3 };
        RowAdapter2 itemAdapter = new RowAdapter2(this.getActivity(), this, this.items, types);
        this.listView.setAdapter(itemAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((MySymptomsActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        (((AppCompatActivity) this.getActivity())).getSupportActionBar().setTitle("Diary Report");
        // The reload is handed to runWhenAuthReady instead of being called directly.
        this.runWhenAuthReady(()->this.reloadStorage());
    }

    @Override
    public void onResult(Object result, String tag)
    {
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void setTimes(String leftStart, String leftEnd){}

    @Override
    public boolean isDateSet(String tag){
        return false;
    }

    @Override
    public void showPage(int currentPage){}

    @Override
    public void setTitle2(String leftEnd){}

    @Override
    public boolean isValid(String itemId){
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        this.setHasOptionsMenu(true);
        this.activity = (MySymptomsActivity) this.getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clears whatever items the menu already holds and adds none, so this screen shows no
        // option items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.screen_exportdiary, container, false);
        this.trackScreen("ExportDiaryFragment");

        this.initStorage();
        this.listView = (ListView) this.rootView.findViewById(R.id.sc_list);
        // Taps on rows go to DateRangeItemClickListener, which is given this fragment.
        this.listView.setOnItemClickListener(new DateRangeItemClickListener(this));
        this.buildItemList();

        return this.rootView;
    }

    @Override
    public void removeEntry(String entryId){}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Start date snaps to the beginning of the day, end date to its last millisecond
        GregorianCalendar dateCal;
        // The existing bound is loaded first, so only the date fields change before the time is
        // forced. Picking the same day as both start and end yields a range from 00:00:00.000 to
        // 23:59:59.999 of that day. The month argument is zero-based, matching Calendar.MONTH.
        if (this.pickingStartDate)
        {
            dateCal = (GregorianCalendar) GregorianCalendar.getInstance();
            dateCal.setTime(new Date(this.filter.startAnalysisDate));
            dateCal.set(Calendar.YEAR, year);
            dateCal.set(Calendar.MONTH, month);
            dateCal.set(Calendar.DAY_OF_MONTH, day);
            dateCal.set(Calendar.HOUR_OF_DAY, 0);
            dateCal.set(Calendar.MINUTE, 0);
            dateCal.set(Calendar.SECOND, 0);
            dateCal.set(Calendar.MILLISECOND, 0);
            this.filter.startAnalysisDate = dateCal.getTime().getTime();
        }
        else
        {
            dateCal = (GregorianCalendar) GregorianCalendar.getInstance();
            dateCal.setTime(new Date(this.filter.endAnalysisDate));
            dateCal.set(Calendar.YEAR, year);
            dateCal.set(Calendar.MONTH, month);
            dateCal.set(Calendar.DAY_OF_MONTH, day);
            dateCal.set(Calendar.HOUR_OF_DAY, 23);
            dateCal.set(Calendar.MINUTE, 59);
            dateCal.set(Calendar.SECOND, 59);
            dateCal.set(Calendar.MILLISECOND, 999);
            this.filter.endAnalysisDate = dateCal.getTime().getTime();
        }

        // The range is handed to the DAO before the rows are rebuilt, so the list shows the new
        // date right after the pick.
        this.filterStore.update(this.filter);
        this.buildItemList();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
    }

    @Override
    public void handleAction(PickerEvent event) {

    }
}
