/*
 * Lists the diary entries that refer to one food item or one symptom type, found from a uuid and
 * grouped under date headers. On each resume, reload runs through runWhenAuthReady: it opens the
 * encrypted database, builds the adapter, resolves the uuid to a search target and starts a
 * SearchTask. That task writes items, the adapter and the no-results view back into this fragment,
 * and it restores scrolling from selectedPosition, which openItem records before leaving. Tapping
 * an entry opens a view screen chosen by the entry's type.
 */
package app.symptoms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.ReactionDao;
import analysis.ReactionEventTypeDao;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.diary.ui.DiaryAdapter;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.model.Account;
import app.model.EventType;
import app.model.FoodItem;
import app.model.IngestedEvent;
import app.model.Reaction;
import app.model.Reaction2;
import app.model.SymptomType;
import app.model.SyncEntity;
import app.model.UserSettings;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

public class SearchResultsFragment extends BaseFragment implements DiaryView {
    /**
     * Date headers mixed with entries, set by SearchTask; it is null until the first search
     * finishes, so the first adapter is built with null.
     */
    volatile ArrayList items;
    View rootView;
    private TextView titleView;
    ListView listView;
    View helpView;
    View noResultsView;

    DiaryAdapter adapter;
    private String searchText;
    private SyncEntity searchTarget;
    SQLiteDatabase database;
    private int kind;

    /**
     * -1 means no saved position: the next result load sets it to the last row and scrolls there,
     * while any other value is restored with setSelection.
     */
    int selectedPosition = -1;

    /**
     * Shows the help panel once per user: the flag lives in the userAttribs JSON under firstTime,
     * and writing false back to the session stops later showings. Any JSON error, such as a
     * missing firstTime object, is logged and leaves the help hidden.
     */
    final void updateFirstTimeHelp() {
        try {
            JSONObject jsonObj = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject firstTimeObj = jsonObj.getJSONObject("firstTime");

            boolean isFirstTime = true;
            // A missing key counts as a first visit.
            if(firstTimeObj.has("firstTime_DiarySearch") == true)
                isFirstTime = firstTimeObj.getBoolean("firstTime_DiarySearch");

            if(isFirstTime == true) {
                helpView.setVisibility(View.VISIBLE);
                firstTimeObj.put("firstTime_DiarySearch", false);
                jsonObj.put("firstTime", firstTimeObj);
                UserSettings user = SessionManager.getInstance().getCurrentUser();
                user.userAttribs = jsonObj.toString();
                SessionManager.getInstance().setCurrentUser(user);
            }
        }
        catch(Exception e) {
            MySymptomsApplication.getInstance().log("DSRF-1 exception: " + e.getMessage());
        }
    }

    private void initDatabase() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
    }

    private void reload() {
        initialize();
    }

    public static final SearchResultsFragment newInstance(String searchText, int kind) {

        SearchResultsFragment fragment = new SearchResultsFragment();

        fragment.searchText = searchText;
        fragment.kind = kind;

        return fragment;
    }

    final void openItem(int position) {
        // to return...
        selectedPosition = listView.getFirstVisiblePosition();

        // position indexes items, headers included; a Date header matches neither branch, so
        // tapping it does nothing.
        Object item = items.get(position);

        if(item instanceof IngestedEvent) {
            IngestedEvent event = (IngestedEvent) item;
            EventType eventType = new IngestedEventTypeDao(database).getById(event.eventTypeId);
            MySymptomsActivity act = (MySymptomsActivity) getActivity();

            // Period events open in PeriodFragment and all other event types in EventFragment,
            // both in VIEW mode.
            if(eventType.name.equalsIgnoreCase("Period")) {
                act.showFragment(PeriodFragment.newInstance(event, null, EditMode3.VIEW), true);
            }
            else {
                act.showFragment(EventFragment.newInstance(event, null, EntryMode.VIEW), true);
            }
        }
        else if(item instanceof Reaction2) {
            Reaction2 reactionEvent = (Reaction2) item;

            MySymptomsActivity act = (MySymptomsActivity) getActivity();

            // Loads the reactions of this reaction event to find its symptom type.
            String whereClause = "reactionevent_id=" + reactionEvent.id;

            Account userRepository = SessionManager.createUserRepository();
            ReactionDao reactionDao = new ReactionDao(database, userRepository);
            ArrayList settings = reactionDao.findWhere(whereClause);

            String tag1 = null;
            // The type picks the screen only when exactly one reaction is linked. Example: Energy
            // or Sleep Quality is passed as tag1 to SymptomEventFragment2, Bowel Movement opens
            // BowelFragment and Mood opens SymptomEventFragment. Any other type, or zero or
            // several reactions, reaches SymptomEventFragment2 with a null tag.
            if(settings.size() == 1) {
                Reaction reactionItem = (Reaction) settings.get(0);

                SymptomType item2 = new ReactionEventTypeDao(database, SessionManager.createUserRepository()).getById(reactionItem.reactionEventTypeId);

                if (item2 != null && item2.name != null) {
                    if (item2.name.equalsIgnoreCase("Energy") || item2.name.equalsIgnoreCase("Sleep Quality"))
                        tag1 = item2.name;
                    else if (item2.name.equalsIgnoreCase("Bowel Movement")) {
                        act.showFragment(BowelFragment.newInstance(reactionEvent), true);
                        return;
                    }
                    else if (item2.name.equalsIgnoreCase("Mood")) {
                        act.showFragment(SymptomEventFragment.newInstance(reactionEvent, EditMode.VIEW), true);
                        return;
                    }
                }
            }

            act.showFragment(SymptomEventFragment2.newInstance(reactionEvent, tag1, EditMode.VIEW), true);
        }
    }

    /**
     * Scans items in order and opens the diary on the date of the first entry whose uuid equals
     * objectId; if nothing matches, it does nothing.
     */
    private void scrollToMatch(String objectId) {
        for(Object entity: items) {
            if(entity instanceof IngestedEvent) {
                IngestedEvent event = (IngestedEvent) entity;

                if(event.uuid != null && event.uuid.equals(objectId)) {
                    MySymptomsActivity act = (MySymptomsActivity) getActivity();
                    act.showDiaryForDate(event.timestamp);
                    return;
                }
            }
            else if(entity instanceof Reaction2) {
                Reaction2 event = (Reaction2) entity;

                if(event.uuid != null && event.uuid.equals(objectId)) {
                    MySymptomsActivity act = (MySymptomsActivity) getActivity();
                    act.showDiaryForDate(event.timestamp);
                    return;
                }
            }
        }
    }
    /**
     * A null target, or one of another type, gives the title <MISSING>; SearchTask then returns an
     * empty list, so the no-results view appears.
     */
    private void runSearch() {
        noResultsView.setVisibility(View.GONE);
        ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);

        String searchTextTerm = "<MISSING>";

        if(searchTarget instanceof FoodItem) {
            searchTextTerm = ((FoodItem) searchTarget).name;
        }
        else if(searchTarget instanceof SymptomType) {
            searchTextTerm = ((SymptomType) searchTarget).name;
        }

        titleView.setText("Search results for: " + searchTextTerm);

        SearchTask task = new SearchTask(this);
        task.execute(new SyncEntity[]{searchTarget});
    }

    private void initialize() {

        // The database must be set first, because setupAdapter builds its DAOs from it.
        initDatabase();
        setupAdapter();
    }

    private void setupAdapter() {

        // Built with the current items, which are null on first load or the previous results on
        // resume; SearchTask later replaces them through setItems.
        adapter = new DiaryAdapter(rootView.getContext(), this, items);

        listView.setAdapter(adapter);
        // kind is matched by ordinal: INGESTED looks the uuid up as a food item and OUTCOME as a
        // symptom type; any other value keeps the previous searchTarget.
        if (kind == EventKind.INGESTED.ordinal()) {
            IngestedItemDao searchDao = new IngestedItemDao(database, SessionManager.createUserRepository());

            searchTarget = searchDao.findByUuid(searchText);

        } else if (kind == app.symptoms.EventKind.OUTCOME.ordinal()) {
            ReactionEventTypeDao searchDao = new ReactionEventTypeDao(database, SessionManager.createUserRepository());

            searchTarget = searchDao.findByUuid(searchText);
        }

        runSearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MySymptomsActivity act = (MySymptomsActivity)getActivity();
        act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Search Results");

        // Every resume repeats the lookup and the search through runWhenAuthReady.
        runWhenAuthReady(() -> reload());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears any items added by the activity, so this screen shows no options.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.screen_diary_search_results, container, false);
        trackScreen("DiarySearchResultsFragment");

        listView = (ListView) rootView.findViewById(R.id.matching_events_list);

        listView.setOnItemClickListener(new ItemClickListener(this));

        titleView = rootView.findViewById(R.id.titleTV);

        helpView = rootView.findViewById(R.id.help_view);
        // Stays hidden until updateFirstTimeHelp runs after the results arrive.
        helpView.setVisibility(View.GONE);

        Button closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new HideViewClickListener(this));

        noResultsView = rootView.findViewById(R.id.no_results);
        noResultsView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * These DiaryView callbacks have no effect here, and the two boolean checks always return
     * false.
     */
    @Override
    public void handleAction(PickerEvent action) {
    }

    @Override
    public void setTimes(String startTimeStr, String endTimeStr) {

    }

    @Override
    public boolean isValid(String eventTypeId) {
        return false;
    }

    @Override
    public void removeEntry(String eventId) {

    }

    /**
     * Takes an entry uuid and opens the diary on that entry's date.
     */
    @Override
    public void setTitle2(String uuid) {

        scrollToMatch(uuid);
    }

    @Override
    public boolean isDateSet(String dateStr) {
        return false;
    }

    @Override
    public void showPage(int index) {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
