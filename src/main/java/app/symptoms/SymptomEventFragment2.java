/*
 * Edits one symptom event: its start, end and duration, an intensity slider per symptom type, and
 * its notes, with save, delete and discard. newInstance stores the mode and the event. onCreate
 * restores saved state and reads the arguments. onCreateView picks the starting time field. Each
 * onResume calls loadEvent, which creates the DAOs, picks the symptom types and rebuilds every row
 * view through buildRows. The picker callbacks and showPage change timestamp, endTime and duration
 * and then call buildRows again, while the slider callback edits the reactions list in memory.
 * Nothing reaches the database until saveEvent runs from the Done menu item or from a confirmed
 * delete.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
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

import model.DefaultSize;
import model.IconTextRow;
import model.ItemGroup;
import model.NameOnly;
import model.RangeEntry;
import model.RangeRecord;
import model.SymptomIconTextRow;
import model.SymptomRow;
import model.TextValue;
import model.TimeDateRow;

import icons.IconMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Acts as the row host for RowAdapter and as the listener for sliders, date and time pickers and
 * reset. That is why it carries several interface methods with empty or fixed bodies.
 */
public class SymptomEventFragment2 extends BaseFragment implements DiaryView, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, ValueCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, Resettable {

    private String symptomName;
    private Reaction2 reactionEvent;
    private ReactionDao reactionDao;
    private ReactionEventDao eventDao;
    /**
     * In-memory children of the event. Slider edits keep only entries with an intensity above
     * zero, and saveEvent replaces the stored children with this list.
     */
    private ArrayList reactions;
    private View rootView;
    /**
     * timeField is the time row edited most recently and lastTimeField is the one edited before
     * it. onTimeSet uses lastTimeField to choose which of start, end and duration is held fixed
     * while another one changes.
     */
    private TimeField timeField, lastTimeField;
    private ScrollView scrollView;
    private EditMode mode;
    private int selectionIndex;
    private RowAdapter adapter;
    private TimeDateRow startRow, endRow;
    private TimeDateRow durationRow;
    /**
     * isTimeEdit is true while a time picker is open and false for the date and duration pickers.
     * isEndEdit says whether the picker targets the end rather than the start. onDateSet and
     * onTimeSet branch on these two flags.
     */
    private boolean isTimeEdit = true, isFirstLoad = true;
    /**
     * Duration in minutes, which saveEvent copies onto every stored reaction of the event. For
     * example, 95 is shown as "1 hrs 35 mins".
     */
    private long duration;
    boolean hasDuration;
    /**
     * Set by buildRows when a listed type is named Energy or Sleep Quality. It hides the
     * add/manage row and changes saveEvent's validation message.
     */
    private boolean isEnergyMode = false;
    private ListView listView;
    private View.OnClickListener rowClickListener;
    private SQLiteDatabase database;
    ArrayList symptomTypes;
    private boolean isEndEdit = false;
    /**
     * End of the event, derived as timestamp plus duration in buildRows. The pickers also move it
     * directly before the next rebuild.
     */
    private Date endTime = null;
    int pendingAction = 0;
    private ArrayList rows;
    /**
     * Set by every user edit. reset reads it to decide whether to ask before discarding.
     */
    private boolean isDirty = false;

    public SymptomEventFragment2() {
    }

    /**
     * Returns false without writing any reactions when no reaction is set, or when inserting a new
     * event fails. Otherwise the stored children of the event are replaced by the in-memory list.
     * After a successful write the editor closes once the reactions are found again in the
     * database.
     */
    private boolean saveEvent() {

        // These are stamped before validation, so the in-memory event carries them even when the
        // method returns false.
        reactionEvent.lastModified = new Date();
        reactionEvent.syncStatus = 0;

        // An event needs at least one intensity above zero. Sliders set back to zero are removed
        // from reactions, so this check counts only non-zero values.
        if (reactions.size() == 0)
        {
            if (isEnergyMode)
            {
                // Energy mode covers two types, and the message names whichever one the screen
                // shows.
                if (symptomName.equalsIgnoreCase("Sleep Quality"))
                    Toast.makeText(getActivity(), "Please set the sleep quality", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), "Please set the energy level", Toast.LENGTH_SHORT).show();

            }
            else
                Toast.makeText(getActivity(), "Please set the intensity of one or more symptoms", Toast.LENGTH_SHORT).show();

            return false;
        }

        // An existing event is kept under its id. All of its stored reactions are deleted so the
        // loop below can insert the current set without duplicates.
        if (mode == EditMode.VIEW) {
            eventDao.markPendingTransacted(reactionEvent);

            String sql = "DELETE FROM reaction WHERE reactionevent_id=" + reactionEvent.id;
            try {
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        } else if (mode == EditMode.CREATE || mode == EditMode.COPY) {
            reactionEvent.id = eventDao.insertTransacted(reactionEvent);
            if (reactionEvent.id == -1) {
                Toast.makeText(getActivity(), "Sorry - something went wrong saving the event!\n\nPlease try again.", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Each reaction is pointed at the event id, which for CREATE and COPY is the id just
        // returned by the insert.
        for (Reaction reaction : (ArrayList<Reaction>) reactions) {
            reaction.reactionEventId = reactionEvent.id;
            ReactionEventTypeDao eventTypeDao = new ReactionEventTypeDao(database, SessionManager.createUserRepository());
            eventTypeDao.getById(reaction.reactionEventTypeId);
            reactionDao.insertTransacted(reaction);
        }

        // The duration is written after the insert by reloading the event's reactions from the
        // database. Every stored child therefore ends up with the same duration in minutes.
        String filter = "reactionevent_id=" + reactionEvent.id;
        ArrayList list = reactionDao.findWhere(filter);
        // If the query finds rows, a sync is requested and the editor closes. If it finds none,
        // only the sync is requested and the screen stays open.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Reaction reaction = (Reaction) list.get(i);
                reaction.duration = duration;
                reactionDao.updateTransacted(reaction);
            }
            MySymptomsApplication.getInstance().requestSync();

            closeEditor();
        } else {
            MySymptomsApplication.getInstance().requestSync();
        }

        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Event");
        builder.setMessage("Are you sure you want to delete this event?").setCancelable(false).setPositiveButton("Yes", new DismissClickListener(this)).setNegativeButton("No", new CancelClickListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs when the delete dialog is confirmed. The deleted flag travels through saveEvent. When
     * saveEvent refuses, for example because no intensity is set, the editor is still closed here,
     * so the delete always leaves the screen.
     */
    final void confirmDelete() {
        reactionEvent.deleted = true;
        eventDao.markPendingTransacted(reactionEvent);

        if (!saveEvent())
            closeEditor();
    }

    /**
     * Called from the discard dialog and from reset when nothing has changed.
     */
    final void closeWithoutSaving() {
        closeEditor();
    }

    /**
     * Picks which types get a slider row, and loads reactions from the database only when none are
     * held, so restored or edited ones are kept. With no reactions, a null symptomName gives every
     * non-archived, non-deleted symptom type in position order, while a set name gives the
     * non-symptom type with that name. With exactly one reaction of type Energy or Sleep Quality,
     * that type alone is shown and symptomName is set from it. Every other case shows the full
     * symptom list.
     */
    private ArrayList loadSymptoms() {
        ArrayList list;
        String filter = "reactionevent_id=" + reactionEvent.id;
        if (reactions == null)
            reactions = reactionDao.findWhere(filter);

        ReactionEventTypeDao typeDao = new ReactionEventTypeDao(database, SessionManager.createUserRepository());

        if (reactions.size() == 0) {
            if (symptomName == null) {
                String ftr = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND isarchived=0 AND issymptom=1 " +
                        "AND deleted=0 ORDER BY position";
                list = typeDao.queryWhere(ftr);
            } else {
                String ftr = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND name=\"" + symptomName + "\" AND issymptom = 0";
                list = typeDao.queryWhere(ftr);
            }
        } else if (reactions.size() == 1) {
            Reaction reaction = (Reaction) reactions.get(0);
            SymptomType type = typeDao.getById(reaction.reactionEventTypeId);
            // An event holding only an Energy or Sleep Quality reading is reopened in that
            // single-type mode rather than the full symptom list.
            if (type != null && type.name != null && (type.name.equalsIgnoreCase("Energy") || type.name.equalsIgnoreCase("Sleep Quality"))) {
                symptomName = type.name;
                String ftr = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND name=\"" + symptomName + "\" AND issymptom = 0";
                list = typeDao.queryWhere(ftr);
            } else {
                String ftr = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND isarchived=0 AND issymptom=1 " +
                        "AND deleted=0 ORDER BY position";
                list = typeDao.queryWhere(ftr);
            }
        } else {
            String ftr = "user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND isarchived=0 AND issymptom=1 " +
                    "AND deleted=0 ORDER BY position";
            list = typeDao.queryWhere(ftr);
        }

        return list;
    }

    /**
     * The DAOs are rebuilt on each load because onResume reloads every time. The defaults below
     * apply only once per instance, so a later resume keeps the duration and edits held in the
     * fields.
     */
    private void initData() {
        database = EncryptedDbAdapter.getInstance().getDatabase();

        Account account = SessionManager.createUserRepository();

        reactionDao = new ReactionDao(database, account);
        eventDao = new ReactionEventDao(database, account);

        if (isFirstLoad) {
            // -1 means the duration has not been loaded yet
            duration = -1;
            selectionIndex = 0;
            isFirstLoad = false;
            isDirty = false;
        }

        // With no event set, no types are loaded and loadEvent builds no rows.
        if (reactionEvent != null) {
            symptomTypes = loadSymptoms();
        }
    }

    private void reloadData() {
        loadEvent();
    }

    /**
     * mode1 travels in the arguments as "SRET_NAME" and is read back as symptomName in f1. The
     * mode also travels in the arguments as "SRET_MODE"; the event is set directly on the new
     * instance.
     */
    public static final SymptomEventFragment2 newInstance(Reaction2 reactionEvent, String mode1, EditMode mode2) {
        SymptomEventFragment2 f = new SymptomEventFragment2();
        Bundle bundle = new Bundle(2);
        bundle.putString("SRET_NAME", mode1);
        bundle.putSerializable("SRET_MODE", mode2);
        f.setArguments(bundle);
        // Mode and event are set on the fields straight away. onCreate reads the mode again from
        // the arguments, but the event survives recreation only through onSaveInstanceState.
        f.mode = mode2;
        f.reactionEvent = reactionEvent;
        return f;
    }

    /**
     * A viewed event goes back one step. Creating or copying pops the back stack down to its first
     * entry instead.
     */
    private void closeEditor() {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        if (mode == EditMode.VIEW)
            activity.handleBack();
        else
            activity.popFragmentsTo(0);
    }

    private void refreshAfterPick() {

    }

    private void prepareDateDialog() {

    }

    /**
     * Shown by reset when the event differs from its stored copy or was edited. The Yes listener
     * is expected to end in closeWithoutSaving.
     */
    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Discard Changes");
        builder.setMessage("Are you sure you want to discard any changes you've made?").setCancelable(false).setPositiveButton("Yes", new ConfirmDialogClickListener2(this)).setNegativeButton("No", new CancelDialogListener7(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Clearing isTimeEdit sends the next onTimeSet call to its duration branch, which reads hour
     * and minute as a length. The picker starts from the current duration in minutes.
     */
    final void showDurationDialog() {
        isTimeEdit = false;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DurationPickerFragment editFrag = DurationPickerFragment.newInstance(this, "Duration", duration);
        editFrag.show(ft, "dialog");
    }

    int pendingCode = 0;
    int lastCode = 0;

    /**
     * Rows are built only when a user is signed in and an event is set, because loadSymptoms and
     * buildRows query by the current user and read the event.
     */
    private void loadEvent() {
        initData();

        if (SessionManager.getInstance().getCurrentUser() != null && reactionEvent != null) {
            if (symptomTypes == null)
                symptomTypes = loadSymptoms();

            buildRows();
        }
    }

    /**
     * Rebuilds the whole screen from the fields: spacer, header, start row, optional duration and
     * end rows, the add/remove duration entry, one slider row per type, the add/manage row, notes,
     * delete, and a closing spacer. The view tree is then rebuilt from scratch inside the scroll
     * view. Every picker and toggle calls this, so it must not depend on views that existed
     * before.
     */
    private void buildRows() {

        DateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
        String startDate = sdf.format(reactionEvent.timestamp);
        DateFormat timeSDF;
        // The time pattern follows the device's 24-hour setting, for example "21:05" or "9:05 PM".
        if (android.text.format.DateFormat.is24HourFormat(getActivity()))
            timeSDF = new SimpleDateFormat("HH:mm");
        else
            timeSDF = new SimpleDateFormat("h:mm a");

        String startTime = timeSDF.format(reactionEvent.timestamp);

        rows = new ArrayList();

        IconMapper mapper = new IconMapper(database);

        DefaultSize defSize1 = new DefaultSize(5);
        rows.add(defSize1);

        int iconId = mapper.getIconId("Symptoms");
        ArrayList gList = new ArrayList();
        IconTextRow iconRow = new IconTextRow("", iconId, "Symptoms", null, false, true, -1);
        iconRow.textColor = Color.BLACK;
        iconRow.backgroundColor = Color.WHITE;
        gList.add(iconRow);
        ItemGroup group = new ItemGroup(Color.WHITE, gList, 0);
        rows.add(group);

        iconId = mapper.getIconId("clock");
        startRow = new TimeDateRow(iconId, "Start", startTime, startDate, iconRow.backgroundColor, timeField == TimeField.STARTTIME);
        rows.add(startRow);

        // The -1 sentinel means the duration is read here once. It comes from the first stored
        // reaction, and a positive value also turns the duration rows on. When there are no stored
        // reactions, Sleep Quality starts at 480 minutes, shown as "8 hrs 0 mins", and everything
        // else starts at 0.
        if (duration == -1) {
            String filter = "reactionevent_id=" + reactionEvent.id;
            ArrayList list = reactionDao.findWhere(filter);
            if (list.size() > 0) {
                Reaction reaction = (Reaction) list.get(0);
                duration = reaction.duration;
                if (duration > 0)
                    hasDuration = true;
            } else {
                if (symptomName != null && symptomName.equalsIgnoreCase("Sleep Quality"))
                    duration = 480;
                else
                    duration = 0;
            }
        }

        String strDur = (int) (duration / 60) + " hrs " + (int) (duration % 60) + " mins";

        // endTime is always derived again from start plus duration, so the end row matches the
        // stored duration. For example, a 22:30 start with 480 minutes gives 06:30 on the next
        // day.
        Calendar greg = Calendar.getInstance();
        greg.setTime(reactionEvent.timestamp);
        greg.add(Calendar.MINUTE, (int) duration);
        endTime = greg.getTime();
        String endDate = sdf.format(endTime);
        String endTimeStr = timeSDF.format(endTime);

        if (hasDuration) {
            iconId = mapper.getIconId("clock_duration");
            durationRow = new TimeDateRow(iconId, "Duration", strDur, null, iconRow.backgroundColor, timeField == TimeField.DURATION);
            rows.add(durationRow);

            iconId = mapper.getIconId("clock_end");
            endRow = new TimeDateRow(iconId, "End", endTimeStr, endDate, iconRow.backgroundColor, timeField == TimeField.ENDTIME);
            rows.add(endRow);

            // Sleep Quality always keeps its duration, so it gets no remove entry here and no add
            // entry below. Code 1004 is the value showPage toggles on.
            if (symptomName == null || !symptomName.equalsIgnoreCase("Sleep Quality")) {
                RangeEntry rangeEntry = new RangeEntry(1004, "Remove Duration", getResources().getColor(com.teldanex.mysymptoms.R.color.transparent), Color.DKGRAY);
                rows.add(rangeEntry);
            }

        } else {
            if (symptomName == null || !symptomName.equalsIgnoreCase("Sleep Quality")) {
                RangeEntry rangeEntry = new RangeEntry(1004, "Add Duration", getResources().getColor(com.teldanex.mysymptoms.R.color.transparent), Color.DKGRAY);
                rows.add(rangeEntry);
            }
        }

        DefaultSize defSize2 = new DefaultSize(20);
        rows.add(defSize2);

        boolean sqMode = false;

        // Each type gets one slider whose value comes from the first reaction with a matching type
        // id, or 0 when there is none.
        for (SymptomType type : (ArrayList<SymptomType>) symptomTypes) {

            Reaction reaction = null;
            for (Reaction iReaction : (ArrayList<Reaction>) reactions) {
                if (iReaction.reactionEventTypeId == type.id) {
                    reaction = iReaction;
                    break;
                }
            }

            int progress = 0;

            if (reaction != null)
                progress = reaction.intensity;

            // Once a Sleep Quality type is seen, sqMode stays true for the rest of the loop and
            // the duration row text is refreshed from duration.
            if (type != null && type.name != null && type.name.equalsIgnoreCase("Sleep Quality"))
                sqMode = true;

            if (sqMode && durationRow != null) {
                strDur = (int) (duration / 60) + " hrs " + (int) (duration % 60) + " mins";
                durationRow.time = strDur;
            }

            String left, right;
            // In energy mode the action bar title, header text and header icon all switch to the
            // type's name.
            if (type != null && type.name != null && (type.name.equalsIgnoreCase("Sleep Quality") || type.name.equalsIgnoreCase("Energy"))) {
                isEnergyMode = true;
                AppCompatActivity act = (AppCompatActivity) getActivity();
                act.getSupportActionBar().setTitle(type.name);

                iconRow.text = type.name;
                int icId = mapper.getIconId(iconRow.text);
                iconRow.iconRes = icId;
            } else {
                AppCompatActivity act = (AppCompatActivity) getActivity();
                act.getSupportActionBar().setTitle("Symptoms");
            }

            if (type != null && type.name != null && type.name.equalsIgnoreCase("Sleep Quality")) {
                left = "POOR";
                right = "GOOD";
            } else {
                left = "LOW";
                right = "HIGH";
            }

            SymptomRow symptomRow = new SymptomRow(type.id, type.name, progress, left, right);
            rows.add(symptomRow);
        }

        if (!isEnergyMode) {
            iconId = mapper.getIconId("green_plus");
            SymptomIconTextRow gBtnRow = new SymptomIconTextRow("-1", iconId, "Add / manage symptoms...", null, false, true, -1);
            rows.add(gBtnRow);
        }

        TextValue textValue = new TextValue("NOTES");
        rows.add(textValue);
        NameOnly nameOnly = new NameOnly(reactionEvent.notes);
        rows.add(nameOnly);

        // Delete appears only for an event that already exists. Its code 1001 is handled in
        // showPage.
        if (mode != EditMode.CREATE && mode != EditMode.COPY) {
            DefaultSize defSize3 = new DefaultSize();
            rows.add(defSize3);

            RangeRecord delRec = new RangeRecord(1001, "DELETE", getResources().getColor(com.teldanex.mysymptoms.R.color.button_red), Color.WHITE);
            rows.add(delRec);
        }

        DefaultSize defSize4 = new DefaultSize(20);
        rows.add(defSize4);

        // The second entry is one more than the number of slider rows, so it changes with the type
        // list.
        int[] adapterRales = {2, symptomTypes.size() + 1, 1, 1};

        if (adapter != null)
            adapter = null;

        adapter = new RowAdapter(getActivity(), this, rows, adapterRales);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setPadding(0, 10, 0, 10);
        // The previous row views are dropped so that each rebuild replaces the screen rather than
        // adding to it.
        scrollView.removeAllViews();
        scrollView.addView(layout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Each row view gets its adapter index as its id and shares one click listener.
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.createRowView(i);
            view.setId(i);
            if (i > 0)
                params.addRule(RelativeLayout.BELOW, i - 1);
            layout.addView(view, params);
            view.setOnClickListener(rowClickListener);
        }

        scrollView.invalidate();

    }

    /**
     * Loading waits until authentication is ready. Because this runs on every resume, coming back
     * from a picker or another screen rebuilds the rows from the current fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        runWhenAuthReady(() -> reloadData());

    }

    /**
     * These keys match the ones onCreate reads back, so edits survive recreation of the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("ReactionEvent", reactionEvent);
        bundle.putSerializable("ReactionArray", reactions);
        bundle.putSerializable("ReactionEventTypeArray", symptomTypes);
    }

    /**
     * Receives the notes text. It is only stored on the event here and is written when saveEvent
     * runs.
     */
    @Override
    public void onResult(Object sender, String result) {
        reactionEvent.notes = result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setTimes(String times, String time2) {

    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Called when the user backs out. An event with a uuid is compared against its stored copy. A
     * new event without a uuid relies on isDirty alone. A change leads to the discard dialog,
     * otherwise the editor closes at once.
     */
    @Override
    public void reset() {
        boolean isEventChanged = false;
        if (reactionEvent.uuid != null) {
            Reaction2 retrievedEntity = eventDao.findByUuid(reactionEvent.uuid);
            isEventChanged = !reactionEvent.isSameAs(retrievedEntity);
        }

        String filter = "reactionevent_id=" + reactionEvent.id;
        reactionDao.findWhere(filter);

        if (isEventChanged || isDirty)
            confirmDiscard();
        else
            closeWithoutSaving();

    }

    @Override
    public boolean isDateSet(String date) {
        return false;
    }

    /**
     * Codes 1004 and 1003 toggle the duration rows and 1001 opens the delete dialog. Turning the
     * duration off sets it to 0 and moves the end to the start. Turning it on keeps the current
     * duration, so after an earlier removal the end equals the start until it is edited.
     */
    @Override
    public void showPage(int page) {

        if (page == 1004 || page == 1003) {
            hasDuration = !hasDuration;
            isDirty = true;
            pendingAction = 2;
            if (!hasDuration) {
                endTime = reactionEvent.timestamp;
                duration = 0;
                pendingAction = 0;
            }
            buildRows();
        } else if (page == 1001)
            showDeleteDialog();

    }

    @Override
    public void setTitle2(String title) {

    }

    @Override
    public boolean isValid(String lpszText) {
        return false;
    }

    /**
     * Saved state is restored before the arguments are read. The mode therefore comes back from
     * the arguments even after recreation, while the event, reactions and types come from the
     * bundle.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (bundle != null) {
            reactionEvent = (Reaction2) bundle.getSerializable("ReactionEvent");
            reactions = (ArrayList) bundle.getSerializable("ReactionArray");
            symptomTypes = (ArrayList) bundle.getSerializable("ReactionEventTypeArray");
        }

        setHasOptionsMenu(true);

        symptomName = getArguments().getString("SRET_NAME");
        mode = (EditMode) getArguments().getSerializable("SRET_MODE");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps only this screen's menu items.
        menu.clear();
        inflater.inflate(com.teldanex.mysymptoms.R.menu.menu_symptom_event, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.teldanex.mysymptoms.R.layout.screen_scrollview, container, false);
        scrollView = (ScrollView) rootView.findViewById(com.teldanex.mysymptoms.R.id.scrollView);
        trackScreen("SymptomsFragment");
        listView = (ListView) scrollView.findViewById(com.teldanex.mysymptoms.R.id.ss_list);

        // A viewed event starts with the start time as the current field and a new one starts with
        // the end time. In a new event, the first start edit therefore treats the end as fixed and
        // recomputes the duration.
        if (mode == EditMode.VIEW) {
            isEndEdit = false;
            timeField = lastTimeField = TimeField.STARTTIME;
        } else {
            isEndEdit = true;
            timeField = lastTimeField = TimeField.ENDTIME;
        }

        // Sleep Quality always shows a duration. Otherwise this depends on whatever duration the
        // field already holds at this point.
        if (symptomName != null && symptomName.equalsIgnoreCase("Sleep Quality"))
            hasDuration = true;
        else if (duration > 0)
            hasDuration = true;
        else
            hasDuration = false;

        rowClickListener = new SummaryClickListener(this);

        return rootView;
    }

    @Override
    public void removeEntry(String id) {

    }

    /**
     * Changes only the date, keeping the time of day. An end date before the start pulls the start
     * back to the end, and a start date after the end, or any start with no duration, pushes the
     * end to the start. The duration is then the gap in whole minutes. For example, a start of 1
     * March 22:00 and an end of 2 March 06:00 gives 480.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        isDirty = true;

        if (isEndEdit) {
            if (timeField != TimeField.ENDTIME)
                lastTimeField = timeField;
            Calendar gCal = Calendar.getInstance();
            gCal.setTime(endTime);
            gCal.set(Calendar.YEAR, year);
            gCal.set(Calendar.MONTH, monthOfYear);
            gCal.set(Calendar.DATE, dayOfMonth);
            endTime = gCal.getTime();
            if (reactionEvent.timestamp.compareTo(endTime) > 0)
                reactionEvent.timestamp = endTime;

            long epochTime1 = endTime.getTime();
            long epochTime0 = reactionEvent.timestamp.getTime();
            duration = (int) ((epochTime1 - epochTime0) / 60000);

            timeField = TimeField.ENDTIME;
        } else {
            if (timeField != TimeField.STARTTIME)
                lastTimeField = timeField;
            Calendar gCal = Calendar.getInstance();
            gCal.setTime(reactionEvent.timestamp);
            gCal.set(Calendar.YEAR, year);
            gCal.set(Calendar.MONTH, monthOfYear);
            gCal.set(Calendar.DATE, dayOfMonth);
            reactionEvent.timestamp = gCal.getTime();
            if (!hasDuration || reactionEvent.timestamp.compareTo(endTime) > 0)
                endTime = reactionEvent.timestamp;

            long epochTime1 = endTime.getTime();
            long epochTime0 = reactionEvent.timestamp.getTime();
            duration = (int) ((epochTime1 - epochTime0) / 60000);

            timeField = TimeField.STARTTIME;
        }
        // buildRows derives endTime again from the new duration, so the end row shows the value
        // computed here.
        buildRows();
        refreshAfterPick();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only user drags count, so the programmatic slider setup in rows does not mark the event
     * dirty.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            isDirty = true;

            View parent = (View) seekBar.getParent();
            TextView txtView = (TextView) parent.findViewById(com.teldanex.mysymptoms.R.id.rs_textvalue);
            txtView.setText("" + progress);

            // The slider's row stores its type id as hidden text, which links the slider to a
            // reaction.
            txtView = (TextView) parent.findViewById(com.teldanex.mysymptoms.R.id.rs_row_id);
            String strId = txtView.getText().toString();
            long id = Long.parseLong(strId);

            Reaction target = null;
            Iterator iterator = reactions.iterator();
            while (iterator.hasNext()) {
                Reaction entry = (Reaction) iterator.next();
                if (entry.reactionEventTypeId == id)
                    target = entry;
            }

            txtView = (TextView) parent.findViewById(com.teldanex.mysymptoms.R.id.rs_text);
            // A value above zero creates or updates the reaction for this type, and 0 removes it.
            // That keeps saveEvent's empty check meaning "no intensity set". A new reaction
            // carries the event id and the current user's id.
            if (progress > 0) {
                if (target == null) {
                    target = new Reaction(-1, -1, progress, reactionEvent.id, id, SessionManager.getInstance().getCurrentUser().id);
                    reactions.add(target);
                }
                target.intensity = progress;
            } else if (target != null)
                reactions.remove(target);

            // The row model is updated as well, so the next buildRows shows the dragged value
            // instead of the stored one.
            for (int i = 0; i < rows.size(); i++) {
                Object obj = rows.get(i);
                if (obj instanceof SymptomRow) {
                    SymptomRow sRow = (SymptomRow) obj;
                    if (sRow.id == id)
                        sRow.progress = progress;

                }
            }


        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * isTimeEdit and isEndEdit pick which value the picker set: start, end or duration.
     * lastTimeField picks which of the others is held fixed. Every branch leaves the start no
     * later than the end and keeps the duration equal to the gap in minutes.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        isDirty = true;

        if (isTimeEdit && !isEndEdit) {
            if (timeField != TimeField.STARTTIME)
                lastTimeField = timeField;
            GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
            gCal.setTime(reactionEvent.timestamp);
            gCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            gCal.set(Calendar.MINUTE, minute);
            reactionEvent.timestamp = gCal.getTime();

            // Without a duration, the end follows the start and the duration stays 0.
            if (!hasDuration) {
                endTime = reactionEvent.timestamp;
                duration = 0;
            } else if (lastTimeField == TimeField.DURATION) {
                gCal.setTime(reactionEvent.timestamp);
                gCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                gCal.set(Calendar.MINUTE, minute);
                gCal.add(Calendar.MINUTE, (int) duration);
                endTime = gCal.getTime();
            } else if (lastTimeField == TimeField.ENDTIME) {
                if (reactionEvent.timestamp.compareTo(endTime) > 0)
                    endTime = reactionEvent.timestamp;

                long epochTime1 = endTime.getTime();
                long epochTime0 = reactionEvent.timestamp.getTime();
                duration = (int) ((epochTime1 - epochTime0) / 60000);
            } else {
                if (reactionEvent.timestamp.compareTo(endTime) > 0)
                    endTime = reactionEvent.timestamp;

                long epochTime1 = endTime.getTime();
                long epochTime0 = reactionEvent.timestamp.getTime();
                duration = (int) ((epochTime1 - epochTime0) / 60000);
            }
            timeField = TimeField.STARTTIME;
        } else if (isTimeEdit && isEndEdit) {
            if (timeField != TimeField.ENDTIME)
                lastTimeField = timeField;
            GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
            gCal.setTime(endTime);
            gCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            gCal.set(Calendar.MINUTE, minute);
            endTime = gCal.getTime();

            // If the duration was edited last, it is kept and the start moves back from the new
            // end.
            if (lastTimeField == TimeField.DURATION) {
                gCal.setTime(endTime);
                gCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                gCal.set(Calendar.MINUTE, minute);
                gCal.add(Calendar.MINUTE, -(int) duration);
                reactionEvent.timestamp = gCal.getTime();
            } else if (lastTimeField == TimeField.STARTTIME) {
                if (reactionEvent.timestamp.compareTo(endTime) > 0)
                    reactionEvent.timestamp = endTime;

                long epochTime1 = endTime.getTime();
                long epochTime0 = reactionEvent.timestamp.getTime();
                duration = (int) ((epochTime1 - epochTime0) / 60000);
            } else {
                if (reactionEvent.timestamp.compareTo(endTime) > 0)
                    reactionEvent.timestamp = endTime;

                long epochTime1 = endTime.getTime();
                long epochTime0 = reactionEvent.timestamp.getTime();
                duration = (int) ((epochTime1 - epochTime0) / 60000);
            }
            timeField = TimeField.ENDTIME;
        } else {
            if (timeField != TimeField.DURATION)
                lastTimeField = timeField;
            GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
            // The picker's hour and minute are read as a length, so 1 and 30 give 90 minutes.
            duration = hourOfDay * 60 + minute;

            // The side edited last stays fixed: a fixed end moves the start back, and a fixed
            // start moves the end forward. For any other lastTimeField the method returns before
            // rebuilding the rows.
            if (lastTimeField == TimeField.ENDTIME) {
                gCal.setTime(endTime);
                gCal.add(Calendar.MINUTE, -(int) duration);
                reactionEvent.timestamp = gCal.getTime();
            } else if (lastTimeField == TimeField.STARTTIME) {
                gCal.setTime(reactionEvent.timestamp);
                gCal.add(Calendar.MINUTE, (int) duration);
                endTime = gCal.getTime();
            } else {
                return;
            }
            timeField = TimeField.DURATION;
        }
        buildRows();
        refreshAfterPick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();

        // saveEvent closes the editor itself on success. On a failed save the screen stays open
        // with its toast.
        if (item.getItemId() == com.teldanex.mysymptoms.R.id.done) {
            saveEvent();

            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        } else if (item.getItemId() == com.teldanex.mysymptoms.R.id.cancel) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            closeEditor();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the picker matching the tapped row and sets isTimeEdit and isEndEdit for the callback
     * that follows. The event is marked dirty here, even if the picker is dismissed without a
     * value.
     */
    @Override
    public void handleAction(PickerEvent action) {

        isDirty = true;

        if (action == PickerEvent.DURATION)
            showDurationDialog();
        else if (action == PickerEvent.TIME_START || action == PickerEvent.TIME_END) {
            Date mDate;
            isTimeEdit = true;
            isEndEdit = false;
            mDate = reactionEvent.timestamp;

            // The end is not read from endTime. It is rebuilt as start plus duration, so the
            // picker opens at the derived end. For example, a 22:30 start with 480 minutes opens
            // at 06:30.
            if (action == PickerEvent.TIME_END) {
                isEndEdit = true;
                GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
                gCal.setTime(reactionEvent.timestamp);

                long mins = duration;
                int hours = (int) (mins / 60);
                int minutes = (int) (mins % 60);
                gCal.add(Calendar.HOUR, hours);
                gCal.add(Calendar.MINUTE, minutes);
                mDate = gCal.getTime();
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TimePickerFragment editFrag = new TimePickerFragment();
            GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
            gCal.setTime(mDate);
            int hours = gCal.get(Calendar.HOUR_OF_DAY);
            int minutes = gCal.get(Calendar.MINUTE);

            // Only the hour and minute are passed, and onTimeSet applies them to the existing
            // date.
            Bundle args = new Bundle();
            args.putInt("hours", hours);
            args.putInt("mins", minutes);
            editFrag.setArguments(args);
            editFrag.setOnTimeSetListener(this);
            editFrag.show(ft, "dialog");
        } else if (action == PickerEvent.DATE_START || action == PickerEvent.DATE_END) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            DatePickerFragment dFrag = new DatePickerFragment();

            prepareDateDialog();

            // A date picker clears isTimeEdit, and onDateSet uses only isEndEdit.
            isTimeEdit = false;
            isEndEdit = false;

            Date mDate = reactionEvent.timestamp;

            // The end date is derived the same way as the end time above, so the picker starts on
            // the correct day when the event runs past midnight.
            if (action == PickerEvent.DATE_END) {
                isEndEdit = true;
                GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
                gCal.setTime(reactionEvent.timestamp);

                long mins = duration;
                int hours = (int) (mins / 60);
                int minutes = (int) (mins % 60);
                gCal.add(Calendar.HOUR, hours);
                gCal.add(Calendar.MINUTE, minutes);
                mDate = gCal.getTime();
            }

            Bundle args = new Bundle();
            // The date is passed as epoch milliseconds.
            args.putLong("date", mDate.getTime());
            dFrag.setArguments(args);
            dFrag.setTargetListener(this);
            dFrag.show(ft, "dialog");
        }
    }

}
