/*
 * Organizer home screen: lists ingested-item categories from the encrypted database, then a fixed
 * Outcomes section with a single Symptoms row, and routes taps to the matching screen.
 * onCreateView fetches the database and the list view. Each onResume re-registers the info and
 * item-click listeners and, through runWhenAuthReady, reopens the DAO and rebuilds the rows. The
 * rows and items lists are package-visible because OrganizerItemClickListener reads them to turn a
 * tap position back into a category, so both must always be rebuilt together.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import analysis.IngestedCategoryDao;
import app.EncryptedDbAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter2;
import app.diary.ui.ValueCallback;
import icons.IconMapper;
import app.model.SortableRecord;
import model.IconTextRow;
import model.TextValue;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CategoryListFragment extends BaseFragment implements DiaryView,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ValueCallback {
    private View rootView;
    private SQLiteDatabase database;
    private IngestedCategoryDao itemRepo;
    private ListView categoryList;
    /**
     * Adapter rows in display order: a header, one row per category, a second header, then the
     * Symptoms row.
     */
    ArrayList rows;
    /**
     * Category records in query order; a category row's id is its index in this list.
     */
    ArrayList items;

    /**
     * Takes the shared database from the EncryptedDbAdapter singleton and wraps it in a fresh DAO;
     * runs from onCreateView and again on every reload.
     */
    private void openDatabase() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        itemRepo = new IngestedCategoryDao(database);
    }

    private void refreshData() {
        initData();
    }

    private void initData() {
        openDatabase();
        loadCategories();
    }

    /**
     * Rebuilds both lists from scratch and installs a new adapter, so repeated resumes never
     * duplicate rows. Example: with categories A and B, rows become [CATEGORIES, A (id "0"), B (id
     * "1"), OUTCOMES, Symptoms (id "-1")], and a tap at position 4, which is 2 + 2, opens the
     * symptom organizer.
     */
    private void loadCategories() {
        rows = new ArrayList();
        IconMapper mapper = new IconMapper(database);
        TextValue headerRow = new TextValue("CATEGORIES");
        rows.add(headerRow);
        // Categories named Stressors and Period are excluded from the list by this query
        // condition.
        items = itemRepo.query("name !=\"Stressors\" AND name !=\"Period\"");
        for (int i = 0; i < items.size(); i++) {
            SortableRecord item = (SortableRecord) items.get(i);
            int iconId = mapper.getIconId(item.name);
            // The row id carries the loop index as text so the click handler can parse it back
            // into an index into items.
            IconTextRow row = new IconTextRow("" + i, iconId, item.name, null, false, true, -1);
            rows.add(row);
        }
        TextValue headerRow2 = new TextValue("OUTCOMES");
        rows.add(headerRow2);
        int iconId = mapper.getIconId("warning");
        IconTextRow warningRow = new IconTextRow("-1", iconId, "Symptoms", null, false, true, -1);
        rows.add(warningRow);
        // One-element array holding the category count, handed to RowAdapter2 along with the rows.
        int headers[] = {items.size()};
        RowAdapter2 dragListAdapter = new RowAdapter2(getActivity(), this, rows, headers);
        categoryList.setAdapter(dragListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Organizer");
        ((ImageView)rootView.findViewById(R.id.infoButton))
                .setOnClickListener(new OpenUserGuideClickListener(this));
        categoryList.setOnItemClickListener(new OrganizerItemClickListener(this));
        // The reload goes through runWhenAuthReady rather than being called directly, and repeats
        // on every resume so the list is current after returning from a sub-screen.
        runWhenAuthReady(() -> refreshData());
    }

    @Override
    public void onResult(Object result, String name) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setTimes(String startTime, String endTime) {
    }

    @Override
    public boolean isDateSet(String dateType) {
        return false;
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

    @Override
    public void setTitle2(String title2) {
    }

    @Override
    public boolean isValid(String dateType) {
        return false;
    }

    @Override
    public void showPage(int action) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items other components added, leaving this screen with an empty options menu.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_organizer, container, false);
        trackScreen("OrganizerFragment");
        openDatabase();
        // categoryList must be found here, before onResume, because onResume attaches its click
        // listener and loadCategories sets its adapter.
        categoryList = ((ListView)rootView.findViewById(R.id.so_list));
        return rootView;
    }

    @Override
    public void removeEntry(String rowId) {
    }

    @Override
    public void handleAction(PickerEvent action) {
    }
}
