/*
 * Screen for creating, copying or viewing one mood entry: a Reaction2 event whose timestamp is the
 * start, plus one linked Reaction row holding the mood intensity and a duration in minutes.
 * newInstance must set the event and mode before onCreateView, which opens storage and calls
 * buildItems; buildItems then rebuilds every row from the shared fields after each change. Date,
 * time and duration pickers call back into onDateSet and onTimeSet, which keep event.timestamp,
 * endDate and duration in step (end = start + duration) and rebuild. saveEvent maps the checked
 * mood button to 1 to 9, writes through the DAOs, requests a sync and leaves the screen; reset
 * asks before discarding edits.
 */
package app.symptoms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;

import app.account.SessionManager;
import app.EncryptedDbAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.ValueCallback;
import app.model.Account;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.startup.Resettable;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import model.DefaultSize;
import model.IconTextRow;
import model.ItemGroup;
import model.NameOnly;
import model.RangeRecord;
import model.TextValue;
import model.TimeDateRow;
import model.TimedValue;

import net.sqlcipher.database.SQLiteDatabase;

import icons.IconMapper;

public class SymptomEventFragment extends BaseFragment
        implements DiaryView,
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener,
        ValueCallback,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, Resettable {

    private RowAdapter adapter;
    private View rootView;
    private ScrollView scrollView;
    /**
     * Row models kept so later code can reach them; durationItem and endItem are only created
     * while durationEnabled is true.
     */
    private TimeDateRow durationItem;
    private TimeDateRow startItem;
    private TimeDateRow endItem;

    /**
     * Row models in display order, replaced as a whole by every buildItems call.
     */
    private ArrayList items;
    /**
     * Event being edited, set by newInstance; its timestamp is the start time that every time
     * calculation is based on.
     */
    private Reaction2 event;
    /**
     * Linked row that stores the mood intensity and duration; loaded by buildItems for existing
     * events, or created by saveEvent on insert.
     */
    private Reaction reactionEvent;

    private SQLiteDatabase database;
    private ReactionEventDao eventTable;
    private ReactionDao reactionTable;
    private ListView listView;
    /**
     * Chooses the save path in saveEvent, whether the delete row is shown, and how
     * returnToActivity leaves the screen.
     */
    private EditMode mode;
    /**
     * True when the open picker sets a clock time; false after a duration or date request, which
     * makes onTimeSet read its hour and minute as a duration.
     */
    private boolean timeSelected = true;
    private boolean firstLoad=true;
    /**
     * Whether the date or time picker edits the end (endDate) instead of the start
     * (event.timestamp).
     */
    private boolean editingEnd = false;
    /**
     * Start plus duration; recomputed by buildItems and moved by the picker callbacks.
     */
    private Date endDate = null;
    /**
     * Whether the duration and end rows are shown; turned on by buildItems when the stored
     * duration is above zero, and flipped by rows 1003 and 1004.
     */
    boolean durationEnabled;
    /**
     * Field edited most recently; it is also the row drawn as focused.
     */
    private TimeField focusedTime;
    /**
     * Field edited before the current one; when start, end or duration changes, this decides which
     * of the other two stays fixed and which is recomputed.
     */
    private TimeField previousFocusedTime;
    /**
     * Minutes; -1 means not loaded yet, which makes buildItems read it from the stored reaction.
     */
    private long duration;
    private int lastCheckedIndex;
    /**
     * One listener shared by every row that buildItems creates.
     */
    private View.OnClickListener clickListener;
    /**
     * Set to 2 when the duration rows are switched on and 0 when switched off, in showPage.
     */
    int durationToggleState = 0;


    private void notifyTimeChanged(){

    }

    private void confirmDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Event");
        builder.setMessage("Are you sure you want to delete this event?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDialogListener2(this))
                .setNegativeButton("No", new CancelDialogListener2(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Flags the event as deleted and saves it; if saveEvent returns false (no mood checked or
     * insert failed) the screen is still closed.
     */
    final void deleteEvent(){
        event.deleted = true;
        eventTable.markPendingTransacted(event);

        if(!saveEvent()){
            returnToActivity();
        }
    }

    final void closeScreen() {
        returnToActivity();
    }

    @Override
    public void removeEntry(String uuid) {

    }

    int spareIndex = 0;
    int spareCount = 0;

    /**
     * Intensity first loaded from storage; reset compares it with the checked button to detect a
     * mood edit.
     */
    private int originalMood = -1;
    /**
     * Intensity the radio group is built with; captured from the screen before each rebuild so the
     * user's choice survives buildItems.
     */
    private int currentMood = -1;

    @Override
    public void setTimes(String name, String time) {

    }

    @Override
    public boolean isDateSet(String tag) {
        return false;
    }

    @Override
    public void onResult(Object sender, String name) {
        // The returned string becomes the event's notes; it is only stored once saveEvent runs.
        event.notes = name;
    }

    /**
     * Set by any picker result or row action and cleared only on the first initStorage call; makes
     * reset ask before discarding.
     */
    private boolean changed = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns false when no mood is checked or the insert returns -1; otherwise writes, requests a
     * sync, leaves the screen and returns true, even when an exception was caught.
     */
    private boolean saveEvent() {

        // These in-memory stamps are set before the mood check, so they stay on the event even
        // when saving stops early.
        this.event.lastModified = new Date();
        event.syncStatus = 0;

        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        int id = group.getCheckedRadioButtonId();
        int moodValue = -1;

        // RadioGroup reports -1 when no button is checked.
        if(id==-1){
            Toast.makeText(getActivity(), "Please select a mood", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // Five buttons map to the odd values 1, 3, 5, 7, 9; for example the third button gives
            // 5.
            switch (id) {
                case R.id.mood1:
                    moodValue = 1;
                    break;
                case R.id.mood2:
                    moodValue = 3;
                    break;
                case R.id.mood3:
                    moodValue = 5;
                    break;
                case R.id.mood4:
                    moodValue = 7;
                    break;
                case R.id.mood5:
                    moodValue = 9;
                    break;
            }
        }

        String whereClause = "";

        // VIEW updates the existing reaction loaded by buildItems. CREATE and COPY insert both records.
        // Any other mode writes nothing here but still syncs and closes.
        if(this.mode==EditMode.VIEW){
            eventTable.markPendingTransacted(event);
            reactionEvent.intensity = moodValue;
            reactionEvent.duration = (int) duration;
            reactionTable.updateTransacted(reactionEvent);
        }else if(this.mode == EditMode.CREATE || this.mode == EditMode.COPY){

            try{
                // The insert returns the new row id, which the reaction row below needs; -1 means
                // the insert failed.
                event.id = eventTable.insertTransacted(event);

                if(event.id==-1){
                    Toast.makeText(getActivity(), "Sorry - something went wrong saving the event!\n\nPlease try again.", Toast.LENGTH_LONG).show();
                    return false;
                }

                // The type row is looked up by this fixed uuid with issymptom = 0 for the current
                // user, and the new reaction is linked to its id.
                String uuid = "dd1d0031-d558-47a0-a4c5-f6a6fa545fb8";
                ReactionEventTypeDao reactionTypeTable = new ReactionEventTypeDao(database, SessionManager.createUserRepository());
                // Built outside the try so the crash log below can include the exact predicate.
                whereClause = "uuid='" + uuid + "' AND issymptom = 0 AND user_id=" + SessionManager.getInstance().getCurrentUser().id;
                ArrayList reactions = reactionTypeTable.queryWhere(whereClause);
                // If no type row matches, get(0) throws and the catch below runs after the event
                // row has already been inserted.
                SymptomType type = (SymptomType) reactions.get(0);

                reactionEvent = new Reaction(-1, -1, moodValue, event.id, type.id, SessionManager.getInstance().getCurrentUser().id);
                reactionEvent.duration = (int) duration;
                reactionTable.insertTransacted(reactionEvent);

            }catch (Exception e){
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
                crashlytics.log("predicate = " + whereClause);
                crashlytics.recordException(e);
                Toast.makeText(getContext(), "Oops - something went wrong!\n\nWe're investigating it.\n\nSorry for any inconvenience caused.", Toast.LENGTH_LONG).show();
            }
        }

        // Reached by every mode once a mood is checked, including modes that wrote nothing above.
        MySymptomsApplication.getInstance().requestSync();
        returnToActivity();
        return true;
    }

    /**
     * VIEW returns one step through handleBack; every other mode pops the fragment stack with
     * popFragmentsTo(0).
     */
    private void returnToActivity(){
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();

        if(this.mode == EditMode.VIEW) {
            activity.handleBack();
        }else{
            activity.popFragmentsTo(0);
        }
    }

    private void prepareDateDialog() {
    }

    private void confirmDiscard(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Discard Changes");
        builder.setMessage("Are you sure you want to discard any changes you've made?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDialogListener4(this))
                .setNegativeButton("No", new CancelDialogListener4(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clearing timeSelected makes a later onTimeSet take the picked hour and minute as a duration
     * (hours × 60 + minutes).
     */
    final void showDurationDialog() {
        timeSelected = false;

        androidx.fragment.app.FragmentTransaction fm = getFragmentManager().beginTransaction();
        DurationPickerFragment dialogFragment = DurationPickerFragment.newInstance(this, "Duration", duration);
        dialogFragment.show(fm, "dialog");
    }

    /**
     * With no current user or no open database it returns silently and leaves the existing rows on
     * screen.
     */
    private void loadEvent(){

        initStorage();

        if (SessionManager.getInstance().getCurrentUser() == null) {
            return;
        }

        if(database==null || !database.isOpen()) {
            return;
        }

        buildItems();
    }

    /**
     * Builds the row models from the shared state, then replaces the whole scroll view content;
     * called after every edit, so it must work on repeated calls.
     */
    private void buildItems(){

        reactionTable = new ReactionDao(database, SessionManager.createUserRepository());
        String whereClause = "reactionevent_id=" + event.id;
        // The first reaction for the event supplies the mood; both mood fields are only filled
        // while still -1, so a pick made on screen is not overwritten on rebuild.
        ArrayList reactions = reactionTable.findWhere(whereClause);

        Reaction reaction;

        if(reactions.size()>0){
            reactionEvent = (Reaction)reactions.get(0);
            if(currentMood==-1){currentMood = reactionEvent.intensity;}
            if(originalMood==-1){originalMood = reactionEvent.intensity;}
        }

        // Weekday, day, abbreviated month and year, shown under each time.
        SimpleDateFormat formatDate = new SimpleDateFormat("EEE dd MMM yyyy");
        String display = formatDate.format(event.timestamp);

        SimpleDateFormat formatTime;

        // Follows the device's 24-hour setting; otherwise the hour has no leading zero and an
        // AM/PM marker is added.
        if(android.text.format.DateFormat.is24HourFormat(getActivity())) {
            formatTime = new SimpleDateFormat("HH:mm");
        }else{
            formatTime = new SimpleDateFormat("h:mm a");
        }
        String time = formatTime.format(event.timestamp);

        items = new ArrayList();
        IconMapper icons = new IconMapper(database);
        DefaultSize spacer = new DefaultSize(5);
        items.add(spacer);
        String endTimeString;
        String endDateString;

        int iconPlace = icons.getIconId("Mood");
        ArrayList children = new ArrayList();

        IconTextRow iconPlaceValue = new IconTextRow("", iconPlace, "Mood", null, false, true, -1);
        iconPlaceValue.textColor = Color.BLACK;
        iconPlaceValue.iconColor = Color.WHITE;
        children.add(iconPlaceValue);

        // Group row wrapping the single mood header row.
        ItemGroup panel = new ItemGroup(-1, children, 0);

        items.add(panel);

        int icon = icons.getIconId("clock");
        // Start is drawn as focused when it was the field edited last.
        items.add(startItem = new TimeDateRow(icon, "Start", time, display, iconPlaceValue.iconColor, focusedTime==TimeField.STARTTIME));

        // Only before the first load: the duration comes from the stored reaction, and a value
        // above zero switches the duration rows on; with no reaction it becomes 0.
        if(this.duration==-1){
            whereClause = "reactionevent_id=" + event.id;
            reactions = reactionTable.findWhere(whereClause);

            if(reactions.size()>0){
                reaction = (Reaction)reactions.get(0);
                duration = reaction.duration;
                if(duration>0){
                    durationEnabled = true;
                }
            }else{
                duration = 0;
            }
        }

        // For example 135 minutes gives 2 and 15, shown as "2 hrs 15 mins".
        int durationHrs = (int)(duration/60);
        int durationMins = (int)(duration%60);
        String durationString = durationHrs + " hrs " + durationMins + " mins";

        // End is start plus duration, for example a 10:00 start with 90 minutes gives 11:30.
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTime(event.timestamp);
        cal.add(Calendar.MINUTE, (int)duration);

        endDate = cal.getTime();

        endDateString = formatDate.format(endDate);
        endTimeString = formatTime.format(endDate);

        // Without a duration only the start row is shown; endDate is still kept up to date for the
        // pickers.
        if(durationEnabled){
            icon = icons.getIconId("clock_duration");
            durationItem = new TimeDateRow(icon, "Duration", durationString, null, iconPlaceValue.iconColor, focusedTime==TimeField.DURATION);
            items.add(durationItem);

            icon = icons.getIconId("clock_end");
            endItem = new TimeDateRow(icon, "End", endTimeString, endDateString, iconPlaceValue.iconColor, focusedTime==TimeField.ENDTIME);
            items.add(endItem);
        }

        DefaultSize space = new DefaultSize(20);
        items.add(space);

        TextValue hint = new TextValue("HOW DO YOU FEEL?");
        items.add(hint);

        // Radio group model initialised with currentMood; -1 leaves no button checked.
        TimedValue symptomRadioGroup = new TimedValue(0, currentMood);
        items.add(symptomRadioGroup);

        hint = new TextValue("NOTES");
        items.add(hint);

        NameOnly notesDescription = new NameOnly(event.notes);
        items.add(notesDescription);

        // The delete button row is added for existing events only, not when creating or copying.
        if(mode!=EditMode.CREATE && mode!=EditMode.COPY) {
            spacer = new DefaultSize();

            items.add(spacer);

            // row id 1001 is handled as the delete button in showPage
            RangeRecord button = new RangeRecord(1001, "DELETE", getResources().getColor(R.color.button_red), -1);
            items.add(button);
        }

        space = new DefaultSize(20);
        items.add(space);

        int[] spans = new int[]{2, 1, 1, 1};

        // The adapter is rebuilt from the new item list on every call.
        if(adapter != null) {
            adapter = null;
        }
        adapter = new RowAdapter(getActivity(), this, items, spans);

        LinearLayout innerLayout = new LinearLayout(getActivity());
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        innerLayout.setPadding(0,10,0,10);

        // Old rows are removed first so repeated rebuilds do not stack copies.
        scrollView.removeAllViews();
        scrollView.addView(innerLayout);

        RelativeLayout.LayoutParams rowparams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        View child;
        // Each row's view id is its position, which the BELOW rule refers to; every row shares one
        // params object and the same click listener.
        for(int i=0; i<adapter.getCount(); i++ ){
            child = adapter.createRowView(i);
            child.setId(i);
            if(i>0){
                rowparams.addRule(RelativeLayout.BELOW, i - 1 );
            }
            innerLayout.addView(child, rowparams);
            child.setOnClickListener(clickListener);
        }
        scrollView.invalidate();
    }

    /**
     * Only the first call resets duration to -1 and clears changed; later calls just fetch the
     * database again and recreate the DAOs.
     */
    private void initStorage(){

        database = EncryptedDbAdapter.getInstance().getDatabase();

        if(firstLoad) {
            duration = -1;
            lastCheckedIndex = 0;
            firstLoad = false;
            changed = false;
        }

        // The same repository object is handed to both DAOs.
        Account user = SessionManager.createUserRepository();

        reactionTable = new ReactionDao(database, user);
        eventTable = new ReactionEventDao(database, user);
    }

    @Override
    public void onResume() {
        super.onResume();
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SymptomEventFragment me = this;
        // The reload is handed to runWhenAuthReady instead of running directly.
        runWhenAuthReady(()->{ me.refreshData(); });
    }

    private void refreshData(){
        loadEvent();
    }

    /**
     * Mode and event are set as plain fields; onCreateView and buildItems read both, so a fragment
     * made any other way has neither.
     */
    public static final SymptomEventFragment newInstance(Reaction2 reactionEvent, EditMode mode){
        SymptomEventFragment sf = new SymptomEventFragment();

        sf.mode = mode;
        sf.event = reactionEvent;

        return sf;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Cleared first so only this screen's menu items remain.
        menu.clear();
        inflater.inflate(R.menu.menu_symptom_event, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_scrollview, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        trackScreen("MoodFragment");

        listView = (ListView) scrollView.findViewById(R.id.ss_list);

        initStorage();

        // VIEW starts with the start time focused; create and copy start with the end focused, so
        // the first start edit keeps the end fixed and recomputes the duration.
        if(this.mode ==  EditMode.VIEW){
            editingEnd = false;
            focusedTime = TimeField.STARTTIME;
            previousFocusedTime = TimeField.STARTTIME;
        }else{
            editingEnd = true;
            focusedTime = TimeField.ENDTIME;
            previousFocusedTime = TimeField.ENDTIME;
        }

        // Off before the first build; buildItems switches it on if the stored duration is above
        // zero.
        this.durationEnabled = false;
        this.clickListener = new ToggleClickListener(this);

        buildItems();

        return rootView;
    }

    /**
     * Changes only the calendar day of the start or the end, keeping the clock time, then
     * recomputes duration as the minute difference; for example moving the end to the next day at
     * the same time adds 1440 minutes.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        changed = true;

        if(editingEnd){

            if(focusedTime!=TimeField.ENDTIME) {
                previousFocusedTime = focusedTime;
            }

            GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();

            calendar.setTime(endDate);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            endDate = calendar.getTime();
            // An end moved before the start drags the start to it, giving a duration of 0.
            if(event.timestamp.compareTo(endDate) > 0){
                event.timestamp = endDate;
            }
            duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);

            focusedTime = TimeField.ENDTIME;
        }else{

            if(focusedTime!=TimeField.STARTTIME) {
                previousFocusedTime = focusedTime;
            }

            GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
            calendar.setTime(event.timestamp);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            event.timestamp = calendar.getTime();
            // A start moved past the end pushes the end to it, giving a duration of 0.
            if(event.timestamp.compareTo(endDate) > 0){
                endDate = event.timestamp;
            }
            duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);

            focusedTime = TimeField.STARTTIME;
        }

        buildItems();
        notifyTimeChanged();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        changed = true;

        // The branch depends on timeSelected and editingEnd as set when the picker was opened.
        if(timeSelected && !editingEnd){
            // start time picked

            if(focusedTime!=TimeField.STARTTIME) {
                previousFocusedTime = focusedTime;
            }

            GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
            calendar.setTime(event.timestamp);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            event.timestamp = calendar.getTime();

            // With no duration shown, the end follows the start and the duration is 0.
            if(!durationEnabled){
                endDate = event.timestamp;
                duration = 0;
            }else{
                // If the duration was edited before, the duration is kept and the end moves;
                // otherwise the end is kept, pulled up to the start if earlier, and the duration
                // is recomputed.
                if(previousFocusedTime==TimeField.DURATION){
                    calendar.setTime(event.timestamp);
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.add(Calendar.MINUTE, (int)duration);
                    endDate = calendar.getTime();
                }else if(previousFocusedTime==TimeField.ENDTIME){
                    if(event.timestamp.compareTo(endDate) > 0){
                        endDate = event.timestamp;
                    }
                    duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);
                }else{
                    if(event.timestamp.compareTo(endDate) > 0){
                        endDate = event.timestamp;
                    }
                    duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);
                }
            }

            focusedTime = TimeField.STARTTIME;
        }else if(timeSelected && editingEnd){
            // end time picked

            if(focusedTime!=TimeField.ENDTIME) {
                previousFocusedTime = focusedTime;
            }

            // New hour and minute are applied to the end's current day.
            GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            Date time = calendar.getTime();
            endDate = time;

            // If the duration was edited before, the start moves back from the new end; for
            // example an 18:00 end with 45 minutes gives a 17:15 start.
            if(previousFocusedTime==TimeField.DURATION){
                calendar.setTime(time);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.add(Calendar.MINUTE, -(int)duration);
                event.timestamp = calendar.getTime();
            }else if(previousFocusedTime==TimeField.STARTTIME){
                // An end before the start moves the start to the end, so the duration becomes 0.
                if(event.timestamp.compareTo(time) > 0){
                    event.timestamp = endDate;
                }
                duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);
            }else{
                if(event.timestamp.compareTo(time) > 0){
                    event.timestamp = endDate;
                }
                duration = (int)((endDate.getTime() - event.timestamp.getTime())/60000);
            }

            focusedTime = TimeField.ENDTIME;
        }else{
            // duration picked, hours and minutes

            if(focusedTime!=TimeField.DURATION) {
                previousFocusedTime = focusedTime;
            }

            GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
            // For example 1 hour 20 minutes gives 80.
            duration = hourOfDay * 60 + minute;

            // After an end edit the end stays fixed and the start moves back; after a start edit
            // the end moves forward.
            if(previousFocusedTime==TimeField.ENDTIME){
                calendar.setTime(endDate);
                calendar.add(Calendar.MINUTE, -(int)duration);
                event.timestamp = calendar.getTime();
            }else{
                // When the duration was also the field edited before, it returns here with the new
                // duration stored but no rebuild and the focus unchanged.
                if(previousFocusedTime!=TimeField.STARTTIME){
                    return;
                }
                calendar.setTime(event.timestamp);
                calendar.add(Calendar.MINUTE, (int)duration);
                endDate = calendar.getTime();
            }

            focusedTime = TimeField.DURATION;
        }

        buildItems();
        notifyTimeChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        // On success saveEvent already leaves the screen; with no mood checked it only shows a
        // toast and the screen stays.
        if (item.getItemId() == R.id.done) {
            saveEvent();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }else if (item.getItemId() == R.id.cancel){

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if(activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // Leaves without saving and without the discard check that reset performs.
            returnToActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same button-to-value mapping as saveEvent; -1 when no button is checked.
     */
    private int selectedMoodValue(){

        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        int id = group.getCheckedRadioButtonId();
        int moodValue = -1;

        switch (id) {
            case R.id.mood1:
                moodValue = 1;
                break;
            case R.id.mood2:
                moodValue = 3;
                break;
            case R.id.mood3:
                moodValue = 5;
                break;
            case R.id.mood4:
                moodValue = 7;
                break;
            case R.id.mood5:
                moodValue = 9;
                break;
        }

        return moodValue;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Asks before closing if the stored event differs from the edited one, the checked mood
     * differs from the loaded one, or any picker or row action ran.
     */
    @Override
    public void reset() {

        boolean eventDirty = false, moodDirty = false;

        // A new event has no uuid yet, so only the mood and changed checks apply.
        if(event.uuid!=null){
            Reaction2 testEvent = eventTable.findByUuid(event.uuid);
            eventDirty = !event.isSameAs(testEvent);
        }

        if(originalMood!=selectedMoodValue()){
            moodDirty = true;
        }

        if(eventDirty || moodDirty || changed){
            confirmDiscard();
        }else {
            closeScreen();
        }
    }

    @Override
    public void handleAction(PickerEvent action) {

        // Marked as changed as soon as a picker is requested, even if it is then dismissed.
        changed = true;
        // Captured now because every picker result calls buildItems, which rebuilds the radio
        // group from currentMood.
        currentMood = selectedMoodValue();

        if(action == PickerEvent.DURATION){
            showDurationDialog();
        }else if(action == PickerEvent.TIME_START || action == PickerEvent.TIME_END){

            timeSelected = true;
            editingEnd = false;
            Date date = event.timestamp;

            // The picker opens at start plus duration, for example 125 minutes adds 2 hours and 5
            // minutes.
            if(action == PickerEvent.TIME_END){
                editingEnd = true;
                GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                cal.setTime(event.timestamp);
                int hrs = (int)(duration/60);
                int mins = (int)(duration%60);
                cal.add(Calendar.HOUR, hrs);
                cal.add(Calendar.MINUTE, mins);
                date = cal.getTime();
            }

            androidx.fragment.app.FragmentTransaction fm = getFragmentManager().beginTransaction();
            TimePickerFragment timepickerdialog = new TimePickerFragment();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            Bundle bundle = new Bundle();
            bundle.putInt("hours", hours);
            bundle.putInt("mins", minutes);
            timepickerdialog.setArguments(bundle);

            timepickerdialog.setOnTimeSetListener(this);
            timepickerdialog.show(fm, "dialog");

        }else if(action == PickerEvent.DATE_START || action == PickerEvent.DATE_END){
            androidx.fragment.app.FragmentTransaction fm = getFragmentManager().beginTransaction();

            DatePickerFragment datepickerdialog = new DatePickerFragment();

            prepareDateDialog();

            timeSelected = false;
            editingEnd = false;
            Date date = event.timestamp;

            // The end date is derived from start plus duration in the same way as for the time
            // picker.
            if(action == PickerEvent.DATE_END){
                editingEnd = true;
                GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                cal.setTime(event.timestamp);
                int hrs = (int)(duration/60);
                int mins = (int)(duration%60);
                cal.add(Calendar.HOUR, hrs);
                cal.add(Calendar.MINUTE, mins);
                date = cal.getTime();
            }

            Bundle bundle = new Bundle();
            // The starting date is passed as epoch milliseconds under the key "date".
            bundle.putLong("date", date.getTime());
            datepickerdialog.setArguments(bundle);
            datepickerdialog.setTargetListener(this);
            datepickerdialog.show(fm, "dialog");
        }
    }

    @Override
    public void setTitle2(String parent) {

    }

    @Override
    public boolean isValid(String message) {
        return false;
    }

    @Override
    public void showPage(int rowId) {
        // Captured before any rebuild so the checked mood is kept.
        currentMood = selectedMoodValue();
        switch(rowId){
            // delete button row
            case 1001:
                confirmDelete();
                return;

            // rows that switch the duration and end time on or off
            case 1003:
            case 1004:
                // Switching on keeps the current duration; switching off also collapses the end
                // onto the start with a duration of 0.
                durationEnabled = !durationEnabled;
                durationToggleState = 2;

                if(!durationEnabled){
                    endDate = event.timestamp;
                    duration = 0;
                    durationToggleState = 0;
                }
                buildItems();
                break;
        }

        // Read again after a possible rebuild, so it matches the radio group now on screen.
        currentMood = selectedMoodValue();
    }
}
