/*
 * Shows a report-an-issue screen whose two buttons share one SupportEmailHelper, built from the
 * host activity and the inflated layout. One button sends an issue report and the other uploads a
 * support file. onCreate caches the activity before onCreateView uses it to build the helper and
 * wire both buttons. onResume sets the action bar title and up button, then fetches the encrypted
 * database handle again through runWhenAuthReady.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.ValueCallback;
import app.ui.dialogs.BaseFragment;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;
import report.SupportEmailHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ReportIssueFragment extends BaseFragment implements DiaryView, ValueCallback,
                                                                 SeekBar.OnSeekBarChangeListener,
                                                                 AdapterView.OnItemSelectedListener,
                                                                 DatePickerDialog.OnDateSetListener,
                                                                 TimePickerDialog.OnTimeSetListener {

    private View rootView;

    /**
     * Handle to the shared encrypted database, taken when the view is created and again on each
     * resume.
     */
    private SQLiteDatabase database;

    /**
     * Set in onCreate, which runs before onCreateView passes it to SupportEmailHelper.
     */
    private MySymptomsActivity activity;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment from saved
     * state.
     */
    public ReportIssueFragment() {
    }

    @Override
    public void setTimes(String splitTimeStart, String splitTimeEnd) {
    }

    @Override
    public boolean isDateSet(String date) {
        return false;
    }

    @Override
    public void handleAction(final PickerEvent event) {
    }

    @Override
    public void onResult(Object valueCode, String result) {
    }

    @Override
    public void setTitle2(String title) {
    }

    @Override
    public boolean isValid(String input) {
        return false;
    }

    @Override
    public void removeEntry(String fkEntry) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        activity = (MySymptomsActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // setHasOptionsMenu makes this callback run, and clearing every item leaves this screen
        // with no menu entries, including items added elsewhere.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_report_issue, container, false);

        // The handle is taken here before the helper is built, and taken again on resume.
        openDatabase();

        // One helper instance is shared by both button listeners, so they act on the same activity
        // and root view.
        final SupportEmailHelper reportHelper = new SupportEmailHelper(activity, rootView);

        Button emailButton = (Button) rootView.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new EmailClickListener(this, reportHelper));

        Button sendDatabaseButton = (Button) rootView.findViewById(R.id.sendDatabaseButton);
        sendDatabaseButton.setOnClickListener(new SendDatabaseClickListener(this, reportHelper));

        RelativeLayout messageView = (RelativeLayout) rootView.findViewById(R.id.messageView);
        // The message panel starts removed from the layout. The progress bar is only made
        // invisible, so it keeps its space.
        messageView.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Report An Issue");

        // The database handle is fetched again only through runWhenAuthReady, not immediately.
        runWhenAuthReady(this::refreshDatabase);
    }

    @Override
    public void showPage(int color) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }

    private void openDatabase() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * This and reloadDatabase both end in openDatabase, which reads the adapter's current
     * database.
     */
    private void refreshDatabase() {
        reloadDatabase();
    }

    private void reloadDatabase() {
        openDatabase();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


}
