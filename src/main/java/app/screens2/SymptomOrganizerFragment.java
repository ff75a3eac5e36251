/*
 * Symptom organizer screen: lists the current user's active symptoms in a drag list and lets the
 * user add, delete and reorder them in the encrypted database. onCreateView opens the DAO and
 * fills the list, and each onResume rebuilds it through runWhenAuthReady. Order is not written
 * while the list is shown; saveOrder, run from the Done menu item, stores the current order of
 * symptomRows before navigating back. Deleting takes two confirmations: removeEntry, then
 * confirmDeleteSymptom, then restoreSymptom, which flags the record deleted.
 */
package app.screens2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.SessionManager;
import app.adapters.SymptomRowAdapter;
import analysis.ReactionEventTypeDao;
import app.EncryptedDbAdapter;
import app.billing.EntitlementState;
import app.billing.LicenseManager;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import icons.IconMapper;
import app.model.SymptomType;
import app.model.UserSettings;
import model.EditTextRow;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;
import com.teldanex.mysymptomsbase.dragdrop.DynamicListView;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class SymptomOrganizerFragment extends BaseFragment implements DiaryView,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {
    private View rootView;
    private SQLiteDatabase database;
    private ArrayList adapterItems;
    /**
     * Records from the last query, in stored position order.
     */
    private ArrayList symptomRecords;
    private ReactionEventTypeDao symptomTable;
    private ListView listView;
    /**
     * Rows shown by the list, each wrapping its SymptomType; saveOrder stores positions from the
     * order of this list.
     */
    ArrayList symptomRows;
    /**
     * Number of symptoms last loaded; createNewSymptom places a new symptom after them.
     */
    private int symptomCount;
    private boolean initialLoad = true;

    /**
     * Adding requires the diaryPlus entitlement. When entitled, the editor opens, and in the grace
     * state a notice is also shown; otherwise only the purchase prompt appears and nothing is
     * created.
     */
    private void onAddClicked() {
        EntitlementState state = LicenseManager.getState("diaryPlus");
        if (LicenseManager.isEntitled(state)) {
            createNewSymptom();
            if (state == EntitlementState.IN_GRACE) {
                LicenseManager.showGraceNotice(getActivity(), state, "diaryPlus");
            }
        } else {
            LicenseManager.showPurchasePrompt(getActivity(), state, "diaryPlus");
        }
    }

    /**
     * Nothing is written here; the record, owned by the current user's id as group, goes to
     * SymptomEditFragment in CREATE mode together with its position.
     */
    private void createNewSymptom() {
        SymptomType newSymptom = new SymptomType();
        newSymptom.name = "";
        // Positions are 1-based, as saveOrder writes them, so with 4 symptoms loaded the new one
        // gets 5 and lands at the end.
        newSymptom.position = symptomCount + 1;
        newSymptom.isSymptom = true;
        // syncStatus 0 is the value this class gives every record it changes.
        newSymptom.syncStatus = 0;
        newSymptom.groupId = SessionManager.getInstance().getCurrentUser().id;

        ((MySymptomsActivity)getActivity()).showFragment(
                SymptomEditFragment.newInstance(newSymptom, app.screens2.EditMode.CREATE, newSymptom.position),
                true);
    }

    /**
     * Second, irreversible step of a delete, shown only after the first prompt's Yes. It can't be
     * dismissed by back or outside touch, so the user must choose Yes, which runs restoreSymptom,
     * or No, which just cancels.
     */
    final void confirmDeleteSymptom(long symptomId) {
        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // set alert dialog title
        dialogBuilder.setTitle("Confirm Delete Symptom");
        // set alert dialog message
        dialogBuilder
                .setMessage("This operation is irreversible.\n\nAre you sure?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDeleteListener(this, symptomId))
                .setNegativeButton("No", new CancelOnNoListener(this));
        // create alert dialog
        AlertDialog alertDialog = dialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Soft delete: the row stays in the table with deleted set, which the loadSymptoms query
     * filters out. isBuiltIn is also set and syncStatus reset to 0 before saving. An unknown id
     * skips the save but still reloads the list.
     */
    final void restoreSymptom(long symptomId) {
        SymptomType symptom = symptomTable.getById(symptomId);
        if (symptom != null) {
            symptom.deleted = true;
            symptom.isBuiltIn = true;
            symptom.syncStatus = 0;
            symptomTable.save(symptom, true);
        }
        refreshList();
    }

    /**
     * Does nothing without a current user, leaving symptomRows and symptomCount as they were.
     */
    private void loadSymptoms() {
        IconMapper mapper = new IconMapper(database);
        int dragIcon = mapper.getIconId("dragicon");

        if (SessionManager.getInstance().getCurrentUser() != null) {
            // Selects only this user's unarchived, undeleted symptoms, sorted by stored position,
            // so the list starts in saved order; the user id is concatenated into the condition
            // text.
            String conditions = "user_id=" + SessionManager.getInstance().getCurrentUser().id
                    + " AND isarchived=0 AND issymptom=1 AND deleted=0 ORDER BY position";
            symptomRecords = symptomTable.queryWhere(conditions);
            symptomCount = symptomRecords.size();
            symptomRows = new ArrayList();
            int i = 0;
            for (Object obj : symptomRecords) {
                SymptomType s = (SymptomType) obj;
                // The row id is the database id as text, which removeEntry parses back; the last
                // argument is the 0-based row index.
                EditTextRow row = new EditTextRow(dragIcon, s.name, s, "" + s.id, i++);
                symptomRows.add(row);
            }
        }

    }

    /**
     * Fetches the shared database and builds the symptom DAO with a user repository from
     * SessionManager; must run before any load, which is why onCreateView calls it before
     * refreshList.
     */
    private void openDatabase() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        symptomTable = new ReactionEventTypeDao(database, SessionManager.createUserRepository());
    }


    private void refreshData() {
        initData();
    }

    private void initData() {
        openDatabase();
        refreshList();
    }

    /**
     * Requeries and installs a new adapter on each call, replacing symptomRows and so discarding
     * any order not yet saved.
     */
    private void refreshList() {
        adapterItems = new ArrayList();

        loadSymptoms();

        SymptomRowAdapter rowAdapter = new SymptomRowAdapter(getActivity(),
                R.layout.row_text_with_delete, symptomRows, this);
        DynamicListView dynamicListView = (DynamicListView) rootView.findViewById(R.id.ss_list);
        listView = dynamicListView;
        // The drag list and the adapter both receive symptomRows itself, the list saveOrder later
        // walks.
        dynamicListView.setItemList(symptomRows);
        listView.setAdapter(rowAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Symptoms");
        runWhenAuthReady(() -> refreshData());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloading from the database on pause drops an unsaved order; only the Done item persists
        // it.
        refreshList();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void setTitle2(String text) {
    }

    @Override
    public void setTimes(String time, String time2) {
    }

    /**
     * Writes the list order as 1-based positions, saving only records whose position or deleted
     * flag differs from the stored copy. Example: with stored A=1, B=2, C=3 and list [C, A, B],
     * the result is C=1, A=2, B=3 and all three are saved; an unchanged list saves nothing but
     * still requests a sync.
     */
    public void saveOrder() {
        UserSettings user = SessionManager.getInstance().getCurrentUser();
        for (int i = 0; i < symptomRows.size(); i++) {
            EditTextRow row = (EditTextRow) symptomRows.get(i);
            SymptomType symptom = (SymptomType) row.item;
            SymptomType existingSymptom = symptomTable.getById(symptom.id);
            // Compares the row's in-memory deleted flag with the stored record's flag.
            boolean statusChanged = existingSymptom.deleted != symptom.deleted;
            int newPosition = i + 1;
            boolean positionChanged = existingSymptom.position != newPosition;
            if (statusChanged || positionChanged) {
                symptom.syncStatus = 0;
                symptom.position = newPosition;
                // Every record saved here also gets syncStatus 0 and a fresh lastModified.
                symptom.lastModified = new Date();
                symptomTable.save(symptom, true);
            }
            if (statusChanged) {
                // mark the user's diary events that use this symptom for re-sync
                String sql = "update reactionevent set lastmodified = "
                        + new Date().getTime() + ", syncstatus = 0 where _id in (select distinct e._id from reaction r, reactionevent e where r.reactionevent_id = e._id and r.reactioneventtype_id = "
                        + symptom.id + " and r.user_id = " + user.id + ")";
                // lastmodified is written as epoch milliseconds from Date.getTime, and the
                // subquery limits the update to events that link to this symptom for this user.
                EncryptedDbAdapter.getInstance().getDatabase().execSQL(sql);
            }
        }
        // A single sync request after the loop, rather than one per saved record.
        MySymptomsApplication.getInstance().requestSync();
    }

    @Override
    public boolean isValid(String message) {
        return false;
    }

    @Override
    public void showPage(int action) {
    }

    @Override
    public boolean isDateSet(String dateType) {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();

        if (item.getItemId() == R.id.menu_o_orgsymptoms_add) {
            onAddClicked();
            return true;
        } else if (item.getItemId() == R.id.menu_o_orgsymptoms_done) {
            // Saving runs before handleBack so the order is stored before the screen is left.
            saveOrder();
            activity.handleBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first replaces any items already in the menu with this screen's own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_o_orgsymptoms, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_manage_symptoms_dynamic, container, false);
        trackScreen("OrganizeSymptomsFragment");
        // The DAO must exist before refreshList below queries through it.
        openDatabase();
        ((TextView)rootView.findViewById(R.id.ss_title)).setText("SYMPTOM ORGANIZER");
        listView = ((DynamicListView)rootView.findViewById(R.id.ss_list));

        listView.setOnItemClickListener(new ItemOpenListener2(this));

        refreshList();

        return rootView;
    }

    @Override
    public void removeEntry(String id) {
        // First step of a delete. The id is the row id text set in loadSymptoms; a record that
        // can't be found shows an empty name instead of failing. Yes moves on to
        // confirmDeleteSymptom, and No just cancels.
        long symptomId = Integer.parseInt(id);
        SymptomType symptom = symptomTable.getById(symptomId);
        String symptomName = symptom != null ? symptom.name : "";
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Delete Symptom");
        dialogBuilder
                .setMessage("This will delete all occurances of the symptom " + symptomName + ".\n\nAre you sure you want to delete this symptom?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DeleteSymptomConfirmListener(this, symptomId))
                .setNegativeButton("No", new CancelListener(this));
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void handleAction(PickerEvent action) {
    }
}
