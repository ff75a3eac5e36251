/*
 * Edits one bowel-movement diary entry: a Reaction2 event plus one Reaction whose intensity
 * selects the highlighted Bristol type. onResume defers reload through runWhenAuthReady. reload
 * runs loadData, which opens DAOs on the encrypted database and, on first run only, either loads
 * the event's existing Reaction (VIEW mode) or builds one tied to the user's "Bowel Movement"
 * symptom type (CREATE mode). buildRows then rebuilds the scroll view from a fresh row list, and
 * the date and time picker callbacks change event.timestamp and rebuild it. Done saves through
 * saveEvent, and reset chooses between leaving at once and asking to discard changes.
 */
package app.symptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import analysis.ReactionDao;
import analysis.ReactionEventDao;
import analysis.ReactionEventTypeDao;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import model.IconTextRow;
import model.ItemGroup;
import model.NameOnly;
import model.RangeRecord;
import model.DefaultSize;
import model.SymptomItem;
import model.TextValue;
import model.TimeDateRow;

import net.sqlcipher.database.SQLiteDatabase;

import icons.IconMapper;

public class BowelFragment extends BaseFragment implements DiaryView, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, ValueCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Resettable {
    /**
     * Container that buildRows empties and refills on every rebuild; it is set in onCreateView, so
     * buildRows must not run before that.
     */
    private ScrollView scrollView;
    private ReactionEventDao eventDao;
    private ReactionEventTypeDao symptomDao;
    private ReactionDao reactionDao;
    /**
     * Entry being edited; set by newInstance, restored from the saved-state bundle in onCreate,
     * and changed by the pickers and the notes callback before saveEvent writes it.
     */
    private Reaction2 event;
    /**
     * VIEW when loadData found an existing Reaction for the event, CREATE otherwise; it decides
     * insert versus update in saveEvent and how exitToHost leaves.
     */
    private EditMode mode;
    private ArrayList rows;
    private View rootView;
    private RowAdapter adapter;
    private View.OnClickListener rowClickListener;
    /**
     * Set by the picker callbacks and handleAction, and cleared on first load; reset treats it as
     * unsaved edits even when the stored event matches.
     */
    boolean changed = false;
    /**
     * Gates whether onTimeSet applies the chosen time; handleAction sets it before showing the
     * time picker.
     */
    private boolean useTime = true;
    /**
     * The event's single Reaction, chosen once by loadData and kept across reloads so its edits
     * survive rebuilds.
     */
    Reaction reaction;
    private SQLiteDatabase database;
    /**
     * True only until the first loadData. It is not written to the saved-state bundle, so a
     * recreated fragment starts with it true and reads the Reaction from the database again.
     */
    private boolean needsInit = true;
    /**
     * Labels for the seven Bristol types; index i stands for intensity i + 1, so intensity 4
     * highlights the entry at index 3.
     */
    private static final ArrayList bristolTypes = new ArrayList<String>(Arrays.asList(
            "Type 1:  Separate hard lumps, like nuts (hard to pass)",
            "Type 2:  Sausage-shaped but lumpy",
            "Type 3:  Like a sausage but with cracks on its surface",
            "Type 4:  Like a sausage or snake, smooth and soft",
            "Type 5:  Soft blobs with clear-cut edges (passed easily)",
            "Type 6:  Fluffy pieces with ragged edges, a mushy stool",
            "Type 7:  Watery, no solid pieces. Entirely liquid."));
    /**
     * Static, so one value is shared by every instance; buildRows writes the row position of the
     * highlighted type here on each rebuild.
     */
    private static int highlightIndex;

    /**
     * Opened from showPage when the delete row is tapped; it cannot be cancelled by tapping
     * outside, and both button listeners receive this fragment.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Event");
        builder.setMessage("Are you sure you want to delete this event?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ItemDialogConfirmListener(this))
                .setNegativeButton("No", new CancelDialogListener5(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes each Reaction of this event for the current user one at a time, then flags the event
     * deleted and marks it pending instead of removing it. The flag must be set before saveEvent,
     * which stamps lastModified, resets syncStatus and requests a sync.
     */
    final void deleteEvent() {
        ArrayList<Reaction> sis;
        // Both ids are joined into the SQL text; the user filter leaves other users' reactions
        // with the same event id untouched.
        String where = "reactionevent_id=" + event.id + " AND user_id=" + SessionManager.getInstance().getCurrentUser().id;
        sis = reactionDao.findWhere(where);

        int i;
        Reaction si;
        for (i = 0; i < sis.size(); i++) {
            si = (Reaction) sis.get(i);
            reactionDao.deleteByIdTransacted(si.id);
        }
        event.deleted = true;
        eventDao.markPendingTransacted(event);
        saveEvent();

        exitToHost();
    }

    /**
     * Used by reset when nothing has changed; it leaves the same way Done and Cancel do.
     */
    final void goBack() {
        exitToHost();
    }

    /**
     * The DAOs are recreated on every call, but the Reaction and mode are chosen only while
     * needsInit is set, so a reload after edits keeps the in-memory Reaction instead of reading it
     * again.
     */
    private void loadData() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        Account curUser = SessionManager.createUserRepository();

        reactionDao = new ReactionDao(database, curUser);

        eventDao = new ReactionEventDao(database, curUser);
        symptomDao = new ReactionEventTypeDao(database, curUser);

        if (needsInit) {
            String where = "reactionevent_id=" + event.id;
            ArrayList<Reaction> sis = reactionDao.findWhere(where);
            if (sis.size() > 0) {
                reaction = sis.get(0);
                this.mode = EditMode.VIEW;
            } else {
                // No Reaction exists yet, so a new one is linked to the current user's Bowel
                // Movement symptom type; types.get(0) throws IndexOutOfBoundsException if the user
                // has no such type.
                SymptomType type;
                where = "name=\"Bowel Movement\" AND user_id=" + SessionManager.getInstance().getCurrentUser().id;
                ArrayList<SymptomType> types = symptomDao.queryWhere(where);
                type = types.get(0);
                reaction = new Reaction(-1, 0, 0, event.id, type.id, SessionManager.getInstance().getCurrentUser().id);
                this.mode = EditMode.CREATE;
            }
            // Clearing changed here keeps the initial load from counting as an edit in reset.
            needsInit = false;
            changed = false;
        }
    }

    private void reload() {
        initAndBuild();
    }

    /**
     * The event is held in a field rather than in fragment arguments; onSaveInstanceState and
     * onCreate carry it across recreation.
     */
    public static final BowelFragment newInstance(Reaction2 event) {
        BowelFragment f = new BowelFragment();
        f.event = event;
        return f;
    }


    /**
     * Editing an existing entry steps back once through handleBack; a new entry pops the fragment
     * stack down to index 0.
     */
    private void exitToHost() {
        MySymptomsActivity host = (MySymptomsActivity) this.getActivity();
        if (this.mode == EditMode.VIEW)
            host.handleBack();
        else
            host.popFragmentsTo(0);
    }

    /**
     * Shown by reset when edits exist; like the delete dialog, it cannot be dismissed without
     * choosing a button.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Discard Changes");
        builder.setMessage("Are you sure you want to discard any changes you've made?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDialogClickListener(this))
                .setNegativeButton("No", new CancelDialogListener6(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * loadData must run before buildRows, because buildRows reads reaction and database, which
     * loadData sets.
     */
    private void initAndBuild() {
        loadData();
        this.buildRows();
    }

    /**
     * Rebuilds the whole screen on every call, with a new row list, adapter and views, so the
     * display always reflects the current event and reaction. Row order: spacer, header group,
     * time/date row, scale header, seven type rows, notes header, notes, spacer, delete button,
     * spacer.
     */
    final void buildRows() {
        ArrayList items;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
        String start = sdf.format(event.timestamp);
        SimpleDateFormat sdf2;

        // The time format follows the device's 24-hour setting, so 14:30 shows as "14:30" or as
        // "2:30 PM".
        if (DateFormat.is24HourFormat(getActivity())) {
            sdf2 = new SimpleDateFormat("HH:mm");
        } else {
            sdf2 = new SimpleDateFormat("h:mm a");
        }
        String startTime = sdf2.format(event.timestamp);

        this.rows = new ArrayList();
        IconMapper iconMapper = new IconMapper(this.database);
        DefaultSize sizeRow = new DefaultSize(5);
        rows.add(sizeRow);
        int sleepIndex = iconMapper.getIconId("Bowel Movement");
        items = new ArrayList<>();
        IconTextRow row = new IconTextRow("", sleepIndex,
                "Bowel Movement", null, false, true, -1);
        row.textColor = Color.BLACK;
        row.backgroundColor = Color.WHITE;
        items.add(row);
        ItemGroup group = new ItemGroup(-1, items, 0);
        rows.add(group);
        int clockIndex = iconMapper.getIconId("clock");
        TimeDateRow timeDateRow = new TimeDateRow(clockIndex, "Start", startTime, start,
                row.backgroundColor, false);
        rows.add(timeDateRow);
        TextValue header2 = new TextValue("BRISTOL SCALE");
        rows.add(header2);

        // Row position of the selected Bristol type, offset by the rows above the scale
        int highlightIndex = 0;
        // Only the type at index intensity - 1 gets the highlight colour, so intensity 2 gives
        // list index 1 and highlightIndex 4. An intensity outside 1 to 7 highlights nothing and
        // leaves the index at 0.
        for (int i = 0; i < bristolTypes.size(); i++) {
            String st = (String) bristolTypes.get(i);
            SymptomItem si = new SymptomItem(st, "", false);
            if (i == reaction.intensity - 1) {
                si.rank = getResources().getColor(R.color.cell_highlight);
                highlightIndex = i + 3;
            } else {
                si.rank = 0;
            }
            rows.add(si);
        }

        TextValue header3 = new TextValue("NOTES");
        rows.add(header3);

        NameOnly textEdit = new NameOnly(event.notes);
        rows.add(textEdit);

        DefaultSize sizeRow2 = new DefaultSize();
        rows.add(sizeRow2);

        // Id 1001 is the value that showPage checks to open the delete confirmation.
        RangeRecord delButton = new RangeRecord(1001, "DELETE",
                getResources().getColor(R.color.button_red), Color.WHITE);
        rows.add(delButton);
        DefaultSize sizeRow3 = new DefaultSize(10);
        rows.add(sizeRow3);

        // Assigns the static field, not the local variable of the same name.
        this.highlightIndex = highlightIndex;
        // Counts passed to RowAdapter; the middle one follows the Bristol list length, so it
        // matches the number of type rows added above.
        int[] sizes = new int[3];
        sizes[0] = 2;
        sizes[1] = bristolTypes.size();
        sizes[2] = 1;
        adapter = new RowAdapter(getActivity(), this, rows, sizes);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setPadding(0, 10, 0, 10);
        // Clearing first keeps each rebuild from stacking a second copy of the rows.
        scrollView.removeAllViews();
        scrollView.addView(ll);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Each view's id equals its adapter position, and every row shares rowClickListener.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v;
            v = adapter.createRowView(i);
            v.setId(i);
            if (i > 0) {
                relParams.addRule(RelativeLayout.BELOW, i - 1);
            }
            ll.addView(v, relParams);
            v.setOnClickListener(this.rowClickListener);
        }
        scrollView.invalidate();
    }

    /**
     * Reloads on every resume, including the return from pickers and dialogs, but only once
     * runWhenAuthReady allows it, because loadData reads the session user and the encrypted
     * database.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Bowel Movement");

        runWhenAuthReady(this::reload);
    }

    /**
     * Only the event is saved; mode and Reaction are rebuilt by loadData after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("reactionEvent", event);
    }

    /**
     * Notes edited in the notes row are stored on the in-memory event only; they reach the
     * database on the next saveEvent.
     */
    @Override
    public void onResult(Object target, String data) {
        event.notes = data;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setTimes(String start, String finish) {

    }

    /**
     * Stamps the event and resets syncStatus before writing. VIEW updates both records. CREATE
     * inserts the event first, because the Reaction needs its new id. An insert that returns -1
     * shows a toast and returns false without requesting a sync, so Done keeps the screen open.
     */
    public boolean saveEvent() {
        event.lastModified = new Date();
        event.syncStatus = 0;

        if (mode == EditMode.VIEW) {
            eventDao.markPendingTransacted(event);
            reactionDao.updateTransacted(reaction);
        } else if (mode == EditMode.CREATE) {
            event.id = eventDao.insertTransacted(event);
            if (event.id != -1) {
                reaction.reactionEventId = event.id;
                reactionDao.insertTransacted(reaction);
            } else {
                Toast.makeText(getActivity(), "Sorry - something went wrong saving the event!\n\nPlease try again.",
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }
        MySymptomsApplication.getInstance().requestSync();
        return true;
    }

    /**
     * DiaryView and ValueCallback hooks that this screen does not use report false or do nothing.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isValid(String data) {
        return false;
    }

    /**
     * Restores the event under the same key that onSaveInstanceState wrote; setHasOptionsMenu
     * makes onCreateOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            event = (Reaction2) savedInstanceState.getSerializable("reactionEvent");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu before this screen's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_symptom_event, menu);
    }

    @Override
    public boolean isDateSet(String item) {
        return false;
    }

    @Override
    public void removeEntry(String data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_scrollview, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);

        trackScreen("BowelFragment");

        // Created here so that buildRows, which runs later from onResume, can attach it to every
        // row view.
        this.rowClickListener = new ItemIdClickListener(this);

        return rootView;
    }

    /**
     * Keeps the existing time of day and replaces only the year, month and day; the picker's month
     * is zero-based, which matches Calendar.MONTH.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        changed = true;
        GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();

        gc.setTime(event.timestamp);
        gc.set(Calendar.YEAR, year);
        gc.set(Calendar.MONTH, month);
        gc.set(Calendar.DAY_OF_MONTH, day);

        event.timestamp = gc.getTime();

        buildRows();
    }

    /**
     * Only 1001, the delete button's id, is handled; all other page numbers are ignored.
     */
    @Override
    public void showPage(int pageNo) {
        if (pageNo == 1001) {
            showDeleteConfirm();
            return;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Replaces the hour and minute but keeps the date and seconds of the old timestamp; the rows
     * are rebuilt even when useTime is off.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        changed = true;
        if (useTime) {
            GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();

            gc.setTime(event.timestamp);
            gc.set(Calendar.HOUR_OF_DAY, hourOfDay);
            gc.set(Calendar.MINUTE, minute);

            event.timestamp = gc.getTime();
        }
        buildRows();
    }

    @Override
    public void setTitle2(String title) {
    }

    /**
     * Done leaves only after saveEvent succeeds; Cancel leaves without saving or asking. Both
     * first hide the soft keyboard, but only when a view has focus, since getCurrentFocus can
     * return null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity host = (MySymptomsActivity) BowelFragment.this.getActivity();

        if (item.getItemId() == R.id.done) {
            if (this.saveEvent()) {
                InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (host.getCurrentFocus() != null)
                    imm.hideSoftInputFromWindow(host.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                this.exitToHost();
            }
            return true;
        } else if (item.getItemId() == R.id.cancel) {
            InputMethodManager imm = (InputMethodManager) host.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (host.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(host.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            this.exitToHost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter hides the event field, hence BowelFragment.this.event. changed is set before
     * either picker opens, so reset counts opening a picker as an edit even if it is cancelled.
     * The time picker receives the current hour and minute, and the date picker receives the
     * timestamp in epoch milliseconds.
     */
    @Override
    public void handleAction(PickerEvent event) {
        changed = true;
        if (event == PickerEvent.TIME_START) {
            useTime = true;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TimePickerFragment timeFragment = new TimePickerFragment();

            GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();

            gc.setTime(BowelFragment.this.event.timestamp);
            int h = gc.get(Calendar.HOUR_OF_DAY);
            int m = gc.get(Calendar.MINUTE);

            Bundle args = new Bundle();
            args.putInt("hours", h);
            args.putInt("mins", m);
            timeFragment.setArguments(args);
            timeFragment.setOnTimeSetListener(this);
            timeFragment.show(ft, "dialog");
        } else if (event == PickerEvent.DATE_START) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DatePickerFragment dateFragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("date", BowelFragment.this.event.timestamp.getTime());
            dateFragment.setArguments(args);
            dateFragment.setTargetListener(this);
            dateFragment.show(ft, "dialog");
        }
    }

    /**
     * Compares the in-memory event with the stored copy found by uuid; an event without a uuid
     * counts as unchanged data. Either that difference or the changed flag brings up the discard
     * dialog; otherwise the screen leaves at once.
     */
    @Override
    public void reset() {
        boolean changedData;
        boolean changedSymptom;
        if (event.uuid != null) {
            Reaction2 dbEvent = eventDao.findByUuid(event.uuid);
            changedData = !event.isSameAs(dbEvent);
        } else
            changedData = false;

        String where = "reactionevent_id=" + event.id;
        reactionDao.findWhere(where);

        changedSymptom = changed;

        if (!changedData && !changedSymptom)
            goBack();
        else
            showDiscardDialog();
    }

}
