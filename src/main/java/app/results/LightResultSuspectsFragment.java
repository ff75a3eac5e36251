/*
 * Shows the ranked list of suspected foods for the one symptom type passed in the fragment
 * arguments. Once authentication is ready, onStart leads to bindData. bindData reloads the symptom
 * and its settings, fills the title and date range, and sets up the controls according to the
 * license state. For a symptom that is not yet tracked, an AnalysisTask is started once, and its
 * onComplete callback starts scoring. Otherwise cached results are redrawn or a ScoreComputeTask
 * recomputes them. That task fills the results field off the UI thread, and populateResults then
 * turns each score into a list row.
 */
package app.results;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.analysis.AnalysisTask;
import app.analysis.PeriodBounds;
import app.analysis.ReactionReports;
import app.billing.LicenseManager;
import app.diary.ui.ResultsAdapter;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.FoodItem;
import app.model.IngestedTag;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;
import analysis.AnalysisConfigRepository;
import analysis.IngestedItemDao;
import analysis.ReactionEventTypeDao;
import model.SymptomScoreView;

public class LightResultSuspectsFragment extends BaseFragment implements MigrationCallback
{
    ListView resultsList;
    AnalysisConfigRepository settingsStore;
    AnalysisFilter settings;
    /**
     * Copied from the symptom's isTracked flag; while it is false, bindData starts the analysis
     * load instead of scoring.
     */
    private boolean dataReady;
    private PeriodBounds dateRangeHelper;
    /**
     * Keeps the AnalysisTask from starting more than once for this fragment instance, even if
     * bindData runs again before the task completes.
     */
    private boolean loadStarted = false;
    private boolean showNoResults = false;
    /**
     * Raw scores, each cast to IngestedTag when read. ScoreComputeTask writes them in the
     * background and populateResults reads them after the task ends. A non-null value lets
     * bindData redraw without rescoring.
     */
    ArrayList results = null;
    private TextView footerView = null;
    /**
     * The symptom under analysis: first the argument copy set in onStart, then replaced in
     * bindData by the stored row with the same id; ScoreComputeTask also reads it.
     */
    SymptomType ret;
    /**
     * License state seen on the previous bind, compared in bindData to detect a change that needs
     * a fresh score run.
     */
    private boolean analysisV1Enabled = false;
    private View rootView;

    /**
     * The task receives this fragment as its MigrationCallback, so its completion comes back
     * through onComplete.
     */
    final void loadData() {
        AnalysisTask loadTask = new AnalysisTask(EncryptedDbAdapter.getInstance().getDatabase(), getActivity(), this);
        loadTask.execute();
    }

    private void refreshView()
    {
        bindData();
    }

    /**
     * Stores the symptom under the "RET" key that onStart reads back.
     */
    public static final LightResultSuspectsFragment newInstance(SymptomType symptom, boolean isPreviewMode)
    {
        LightResultSuspectsFragment frag = new LightResultSuspectsFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("RET",symptom);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Without the analysisV1 feature, a tapped result leads to the demo results screen instead of
     * the detail screen.
     */
    final void openResult(FoodItem result) {
        if (!LicenseManager.isFeatureEnabled(getActivity(), "analysisV1")) {
            openUpgrade();
        }
        else {
            openDetail(result);
        }
    }

    private void openDetail(FoodItem result) {
        // open the result detail fragment
        final BaseFragment fragment = ResultDetailFragment.newInstance(result, ret);
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        activity.showFragment(fragment, true);
    }

    final void openUpgrade() {
        // open the demo results screen
        final BaseFragment fragment = DemoResultsFragment.newInstance();
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        activity.showFragment(fragment, true);
    }

    /**
     * Hides the progress bar that runScoreTask showed, then builds one row per result whose uuid
     * still resolves to a food item. Skipped items keep their rank slot, so if the second result
     * is missing the rows are numbered 1, 3.
     */
    final void populateResults() {
        View progress = rootView.findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);

        Account account = SessionManager.createUserRepository();
        IngestedItemDao itemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        ArrayList groups = new ArrayList();
        if (results != null && results.size() > 0) {
            ReactionReports reactionReports = new ReactionReports(EncryptedDbAdapter.getInstance().getDatabase());
            // Every row carries the same largest score across all results as its reference
            // maximum.
            float maxScore = reactionReports.maxScore(results);
            for (int i = 0; i < results.size(); ++i) {
                IngestedTag scoreBreakdown = (IngestedTag)results.get(i);
                FoodItem foodItem = itemDao.findByUuid(scoreBreakdown.ingestedUuid);
                if (foodItem != null) {
                    SymptomScoreView view = new SymptomScoreView(getActivity(), foodItem);
                    view.text = foodItem.name;
                    view.maxScore = maxScore;
                    // In ratio mode the percent is reactions divided by the item's sortIndex,
                    // truncated to an int; for example, 3 reactions with sortIndex 12 gives 25.
                    // Other modes store -1.
                    if (settings.confidenceSetting == R.id.radio_ratio)
                        view.percent = (int)(((float) scoreBreakdown.reactionCount / foodItem.sortIndex) * 100f);
                    else
                        view.percent = -1;
                    view.score = scoreBreakdown.score;
                    view.item = foodItem;
                    view.count = i + 1;
                    groups.add(view);
                }
            }
        } else {
            // The panel shown here is hidden again by bindData and runScoreTask before the next
            // run.
            View panel = rootView.findViewById(R.id.messageView);
            panel.setVisibility(View.VISIBLE);

            // The alert shows once per onComplete. The flag is cleared so that later rebinds stay
            // silent.
            if (showNoResults) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("NO RESULTS");
                dialogBuilder.setMessage("Please ensure that the intensity threshold is set as required.").setCancelable(false).setPositiveButton("OK", new NoResultsDialogListener(this));
                AlertDialog alert = dialogBuilder.create();
                alert.show();
                showNoResults = false;
            }

        }
        // onCreateView resets footerView, so the footer is added once per inflated list. Its
        // height is 10 dp, for example 20 px at density 2.0.
        if (footerView == null) {
            footerView = new TextView(getActivity());
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int sizeInPixels = (int)((float) metrics.density * 10);
            footerView.setHeight(sizeInPixels);
            footerView.setOnClickListener(null);
            resultsList.addFooterView(footerView);
        }
        // A new adapter replaces the old one on each call, and the list is then resized to fit its
        // rows.
        ResultsAdapter adapter = new ResultsAdapter(getActivity(), groups, null);
        resultsList.setAdapter(adapter);
        setListHeightToContent(resultsList);
    }

    /**
     * Returns early and leaves the screen unbound when no user is signed in or when the symptom id
     * no longer matches a stored row.
     */
    private void bindData()
    {
        if (SessionManager.getInstance().getCurrentUser() == null)
            return;

        Account account = SessionManager.createUserRepository();
        settingsStore = new AnalysisConfigRepository(EncryptedDbAdapter.getInstance().getDatabase(), account);
        dateRangeHelper = new PeriodBounds(EncryptedDbAdapter.getInstance().getDatabase(),account);
        ReactionEventTypeDao symptomTypeDao = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), account);

        // Replaces the argument copy with the stored row so that the name and tracking state are
        // current; a missing row leaves ret null.
        ret = symptomTypeDao.getById(ret.id);
        if (ret == null)
            return;

        dataReady = ret.isTracked;
        String symptomName = ret.name;

        // Per-symptom settings drive the threshold and confidence mode, while the settings stored
        // under id -1 supply the date range below.
        settings = settingsStore.getOrCreate(ret.id, SessionManager.getInstance().getCurrentUser().id);

        AnalysisFilter analysisSettings = settingsStore.getOrCreate(-1, SessionManager.getInstance().getCurrentUser().id);

        String condition = settings.greaterThan ? " >= " : " <= ";
        int level = settings.intensityThreshold;
        // The threshold is appended only above 1; for example, greaterThan with level 3 gives
        // "NAME >= 3" before uppercasing.
        if (level > 1)
            symptomName += condition + level;
        TextView tv = rootView.findViewById(R.id.srs_title);
        tv.setText(symptomName.toUpperCase());

        long fromDate = dateRangeHelper.getStartTime(analysisSettings);
        long toDate = dateRangeHelper.getEndTime(analysisSettings);
        String dateRange;
        // If either bound comes back as -1, the date range text is left empty.
        if (fromDate == -1 || toDate == -1) {
            dateRange = "";
        }
        else {
            SimpleDateFormat formatter = new SimpleDateFormat("EE dd MMM yyyy");
            dateRange = "(" + formatter.format(fromDate) + " - " + formatter.format(toDate) + ")";
        }
        tv = rootView.findViewById(R.id.daterange);
        tv.setText(dateRange);

        // check to see if feature is enabled
        View btnView = rootView.findViewById(R.id.upgradebutton);
        Button upgradeBtn = (Button)btnView;
        btnView = rootView.findViewById(R.id.searchbutton);
        Button searchBtn = (Button)btnView;
        btnView = rootView.findViewById(R.id.radioGroup);
        RadioGroup group = (RadioGroup)btnView;

        boolean analysisEnabled = LicenseManager.isFeatureEnabled(getActivity(), "analysisV1");
        if (analysisEnabled)
        {
            upgradeBtn.setVisibility(View.GONE);

            searchBtn.setOnClickListener(new OpenSearchClickListener(this));

            // An unrecognised stored mode falls back to scores so that the lookup below finds a
            // radio button to check.
            if (settings.confidenceSetting != R.id.radio_scores && settings.confidenceSetting != R.id.radio_ratio)
                settings.confidenceSetting = R.id.radio_scores;
            RadioButton btn = (RadioButton) group.findViewById(settings.confidenceSetting);
            btn.setChecked(true);

            RadioGroup.OnCheckedChangeListener radioButtonListener = new CheckedChangeListener(this);
            group.setOnCheckedChangeListener(radioButtonListener);
        }
        else
        {
            searchBtn.setVisibility(View.GONE);
            group.setVisibility(View.GONE);
            // Unlicensed users are fixed to ratio mode, which both ScoreComputeTask and
            // populateResults read.
            settings.confidenceSetting = R.id.radio_ratio;
            upgradeBtn.setOnClickListener(new RefreshClickListener(this));
        }

        // force adapter recreation if the feature state has changed
        boolean upgradeEnabled = (analysisV1Enabled != analysisEnabled);
        analysisV1Enabled = analysisEnabled;

        // get rid of the "no records" message in case it's set
        RelativeLayout panel = rootView.findViewById(R.id.messageView);
        panel.setVisibility(View.GONE);

        // An untracked symptom triggers a single analysis load whose onComplete does the scoring.
        // Otherwise cached results are reused only while the license state is unchanged. On the
        // first bind the previous state is false, so a licensed user's first bind of a tracked
        // symptom always rescores.
        if (!dataReady && !loadStarted)
        {
            loadStarted = true;
            loadData();
        }
        else
        {
            if (results != null && !upgradeEnabled)
                populateResults();
            else
                runScoreTask();
        }
    }

    /**
     * Shows the progress bar, which populateResults hides again once the task finishes.
     */
    final void runScoreTask() {
        RelativeLayout panel = rootView.findViewById(R.id.messageView);
        panel.setVisibility(View.GONE);

        View progress = rootView.findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);

        ScoreComputeTask scoreTask = new ScoreComputeTask(this);
        scoreTask.execute();
    }

    /**
     * Sets the list height to the sum of the rows' measured heights plus one divider between each
     * pair, with an 800 px floor. For example, 5 rows of 120 px with 2 px dividers give 608, which
     * is raised to 800. Each row is measured with spec 0, which is unspecified, so no parent limit
     * applies.
     */
    public static void setListHeightToContent(ListView listView) {
        Adapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        if (params.height < 800) {
            params.height = 800;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The symptom is reread from the arguments on every start, and without one nothing is
        // bound. Binding waits for auth readiness because bindData needs the current user.
        ret = (SymptomType)getArguments().getSerializable("RET");
        if (ret == null)
            return;

        final LightResultSuspectsFragment localRef = this;
        runWhenAuthReady(() -> localRef.refreshView());
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // footerView is cleared because this inflates a new list, and populateResults must add the
        // footer to it again.
        rootView = inflater.inflate(R.layout.screen_results_lightsuspects, container, false);

        footerView = null;

        trackScreen("LightResultSuspectsFragment");

        View progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        resultsList = rootView.findViewById(R.id.srs_list);
        resultsList.setDivider(null);
        resultsList.setOnItemClickListener(new ListItemClickListener(this));

        ImageView help = rootView.findViewById(R.id.infoButton);
        help.setOnClickListener(new HelpClickListener(this));

        View btnView = rootView.findViewById(R.id.analyzebutton);
        Button analyzeBtn = (Button)btnView;
        analyzeBtn.setOnClickListener(new ResultsClickListener(this));

        return rootView;
    }

    @Override
    public void onComplete(boolean apiFailure)
    {
        // Arms the one-time no-results alert before scoring the freshly analysed data.
        showNoResults = true;
        runScoreTask();
    }
}
