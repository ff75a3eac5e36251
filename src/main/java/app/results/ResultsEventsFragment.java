/*
 * Lists diary entries that link one food item to one reaction type, grouped under day headers, and
 * uses a radio group to switch between two views. The "suspect" view runs SuspectResultsTask and
 * the "all" view runs AllResultsTask. Both tasks read this fragment's package-private fields on a
 * background thread, write results through groupByDay, and update progressView and the adapter
 * when they finish. Stores are built in onCreateView and built again in onResume once
 * authentication is ready. bindResults then reruns the chosen view and attaches a DiaryAdapter.
 * After the suspect view loads, a first-run help panel is shown once.
 */
package app.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.AnalysisConfigRepository;
import analysis.IngestedItemDao;
import app.diary.ui.DiaryAdapter;
import app.model.Account;
import app.model.FoodItem;
import app.model.SymptomType;
import app.model.TimestampedEntity;
import app.model.UserSettings;
import app.analysis.PeriodBounds;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsEventsFragment extends BaseFragment implements Refreshable {
    /**
     * Root view; the tasks find the progress bar through it.
     */
    View contentView;
    /**
     * Null until bindResults runs; while it is null, the tasks leave their output in results
     * without pushing it to the list.
     */
    DiaryAdapter adapter;
    AnalysisConfigRepository eventStore;
    /**
     * The food item whose events are listed; set only by newInstance.
     */
    FoodItem filter;
    /**
     * Id of the radio button chosen last. It starts as radio_suspect, and bindResults applies it
     * again.
     */
    private int filterId;
    private RadioGroup filterGroup;
    View helpView;
    private ListView listView;
    private IngestedItemDao occurrenceStore;
    View progressView;
    private PeriodBounds suspectStore;
    SymptomType reactionType;
    /**
     * Gives the start and end of the selected period for both tasks' date conditions.
     */
    PeriodBounds dateRange;
    SQLiteDatabase database;
    /**
     * Mixed list of Date headers and TimestampedEntity rows, written by the tasks through
     * groupByDay.
     */
    ArrayList results;

    final void applyFilter(RadioGroup group, int checkedId) {
        // The choice is recorded before loading, so a later bindResults reruns the same view; an
        // id other than the two radio buttons is recorded but loads nothing.
        this.filterId = checkedId;
        if (checkedId == R.id.radio_suspect) {
            loadSuspect();
        } else if (checkedId == R.id.radio_all) {
            loadAll();
        }
    }

    private void loadSuspect() {
        // A visible progress bar serves as a busy flag: any load requested while it shows is
        // ignored.
        if (((ProgressBar) this.contentView.findViewById(R.id.progressBar)).getVisibility() != View.VISIBLE) {
            ((ProgressBar) this.contentView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.VISIBLE);
            new SuspectResultsTask(this).execute(new Void[0]);
        }
    }

    private void loadAll() {
        if (((ProgressBar) this.contentView.findViewById(R.id.progressBar)).getVisibility() != View.VISIBLE) {
            ((ProgressBar) this.contentView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            this.progressView.setVisibility(View.VISIBLE);
            new AllResultsTask(this).execute(new Void[0]);
        }
    }

    // Inserts a date header before the first entry of each day
    final ArrayList groupByDay(ArrayList items) {
        // Worked example: entries at Mon 09:00, Mon 18:00 and Tue 08:00 give [Mon 09:00 as Date,
        // e1, e2, Tue 08:00 as Date, e3]. Each header is the first entry's own timestamp. If the
        // input were unsorted, a day that reappeared later would get a second header.
        Date lastDate = null;
        ArrayList<Object> grouped = new ArrayList<>();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            TimestampedEntity entity = (TimestampedEntity) it.next();
            Date currentDate = entity.timestamp;
            if (lastDate == null || !isSameDay(currentDate, lastDate)) {
                grouped.add(currentDate);
            }
            grouped.add(entity);
            lastDate = currentDate;
        }
        return grouped;
    }

    /**
     * All three stores share the encrypted database handle and the current user's account
     * repository; the tasks reuse database and eventStore.
     */
    private void initStores() {
        this.database = EncryptedDbAdapter.getInstance().getDatabase();
        Account repository = SessionManager.createUserRepository();
        this.occurrenceStore = new IngestedItemDao(this.database, repository);
        this.eventStore = new AnalysisConfigRepository(this.database, repository);
        this.suspectStore = new PeriodBounds(this.database, repository);
    }

    /**
     * Hides the progress indicators before applyFilter, so its busy check does not block the
     * reload, then attaches a new DiaryAdapter over whatever results holds now; the task that was
     * just started pushes its output into this adapter when it finishes.
     */
    private void bindResults() {
        ((ProgressBar) this.contentView.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.INVISIBLE);
        applyFilter(this.filterGroup, this.filterId);
        this.adapter = new DiaryAdapter(this.contentView.getContext(), null, this.results);
        this.listView.setAdapter(this.adapter);
    }

    private boolean isSameDay(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.setTime(date1);
        cal2.setTime(date2);
        // Both dates are read in the default time zone, so two dates match only when year and day
        // of year are equal; for example, 31 Dec and 1 Jan differ by year even though they are
        // only hours apart.
        if (cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    /**
     * reactionType and filter are set only as fields on the new instance; nothing puts them into
     * the fragment's arguments.
     */
    public static final ResultsEventsFragment newInstance(FoodItem filter, SymptomType reactionType2) {
        ResultsEventsFragment fragment = new ResultsEventsFragment();
        fragment.reactionType = reactionType2;
        fragment.filter = filter;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Events");
        // Stores and the list are built again on each resume, but only once authentication is
        // ready, because the stores take the current user's repository.
        runWhenAuthReady(() -> initAndBind());
    }

    private void initAndBind() {
        reload();
    }

    private void reload() {
        initStores();
        bindResults();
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
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.screen_results_events, container, false);
        this.dateRange = new PeriodBounds(this.database, SessionManager.createUserRepository());
        trackScreen("OccurrencesFragment");
        // Suspect is the default view. Its radio button is checked below before the change
        // listener is attached, so that check starts no load.
        this.filterId = R.id.radio_suspect;
        initStores();
        this.listView = (ListView) this.contentView.findViewById(R.id.list);
        this.listView.setOnItemClickListener(new SymptomListItemClickListener(this));
        ((RadioButton) this.contentView.findViewById(R.id.radio_suspect)).setChecked(true);
        this.filterGroup = (RadioGroup) this.contentView.findViewById(R.id.radioGroup);
        this.filterGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(this));
        this.progressView = this.contentView.findViewById(R.id.progressView);
        this.helpView = this.contentView.findViewById(R.id.help_view);
        // The help panel starts hidden; showFirstTimeHelp reveals it, and the close button is
        // wired to HideViewClickListener.
        this.helpView.setVisibility(View.GONE);
        ((Button) this.contentView.findViewById(R.id.closeButton)).setOnClickListener(new HideViewClickListener(this));
        return this.contentView;
    }

    // Shows the help view once, then records that it has been seen in the user's attributes
    final void showFirstTimeHelp() {
        try {
            JSONObject attributes = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject tips = attributes.getJSONObject("firstTime");
            // A missing firstTime_Occurances key counts as not yet seen. If the firstTime object
            // itself is missing, getJSONObject throws, the catch block is reached and the panel
            // stays hidden.
            if (tips.has("firstTime_Occurances") ? tips.getBoolean("firstTime_Occurances") : true) {
                this.helpView.setVisibility(View.VISIBLE);
                tips.put("firstTime_Occurances", false);
                attributes.put("firstTime", tips);
                UserSettings settings = SessionManager.getInstance().getCurrentUser();
                // The changed attributes are written back through setCurrentUser, so the flag read
                // above is false on later loads.
                settings.userAttribs = attributes.toString();
                SessionManager.getInstance().setCurrentUser(settings);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }
}
