/*
 * Fragment that shows one ingested item and one symptom type as three stacked panels: a summary
 * panel, an onset histogram and a trends line chart. onCreateView inflates the panels into host
 * containers, calls loadEventData to read the arguments and build the DAOs, then bindAllViews
 * fills the summary from database rows and may start the background tasks. renderHistogramChart
 * and renderTrendsChart draw from the shared hashtables hourCounts, symptomDayCounts and
 * itemDayCounts and from startDate and periodMonths, so those must be filled before either render
 * method runs. The needsHistogramLoad and needsTrendsLoad flags, with loadedPeriodId, stop the
 * bind steps from starting a task again. onResume also starts a trends task once authentication is
 * ready.
 */
package app.results;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.AnalysisConfigRepository;
import analysis.ReactionEventTypeDao;
import analysis.ScoreDao;
import icons.IconMapper;
import app.model.AnalysisFilter;
import app.model.FoodItem;
import app.model.IngestedTag;
import app.model.SymptomType;
import app.analysis.EventStatistics;
import app.analysis.PeriodBounds;
import app.ui.dialogs.BaseFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/*
    Shows the details of one result: the analysis summary, the onset histogram and the trends chart
    for the ingested item and symptom type passed in the arguments.
*/

public class ResultDetailFragment extends BaseFragment {

    /**
     * Built once when the class is first loaded, so EncryptedDbAdapter must already hold an open
     * database at that point.
     */
    private static IconMapper iconMapper = new IconMapper(EncryptedDbAdapter.getInstance().getDatabase());
    /**
     * Keys are Integer bucket indexes and values are Float counts (maxCount and renderTrendsChart
     * cast them so); entry k is plotted at x = k + 1.
     */
    Hashtable symptomDayCounts;
    /**
     * Same key and value types as symptomDayCounts; drawn as the first series of the trends chart.
     */
    Hashtable itemDayCounts;
    /**
     * Integer hour offsets mapped to Float event counts, plotted directly at x = hour on the 0 to
     * 48 histogram axis.
     */
    Hashtable hourCounts;
    /**
     * Created in loadEventData; renderTrendsChart asks its bucketCount for the length of the x
     * axis.
     */
    public EventStatistics trendCalculator;

    /**
     * First analysis row for this symptom type and the current user, or null when there is none;
     * null leaves the threshold and window labels blank and skips the symptoms-appear bar.
     */
    AnalysisFilter analysis;
    /**
     * Deserialized from the "INGESTED" argument; its sortIndex is used as the event count
     * throughout the summary panel.
     */
    FoodItem ingestedEvent;
    /**
     * Deserialized from the "RET" argument; its id scopes the score and analysis queries.
     */
    SymptomType reactionType;

    /* views */
    private View rootView;
    /**
     * The three panels are inflated without a parent and then added to their host containers
     * inside rootView.
     */
    private View detailView;
    private View histogramView;
    private View trendsView;

    /* db */
    private ScoreDao eventRepository;
    private ReactionEventTypeDao reactionEventTypeDao;
    /**
     * First score row for this item, user and symptom type; stays null when the query finds
     * nothing, and then the score, suspects and symptoms-appear bars are not bound.
     */
    private IngestedTag score;
    /**
     * Assigned in loadEventData and shared by every DAO and repository built here.
     */
    private SQLiteDatabase database;

    /* background */
    public ResultsLoadTask histogramTask;
    /**
     * Holds the most recently started trends task; startTrendsLoad and selectPeriod replace it
     * with a new one.
     */
    public TrendsLoadTask trendsTask;

    /* chart bindings */
	private GraphicalView chartView;

    /* task states */
    public boolean needsHistogramLoad = true;

    /**
     * Cleared just before a trends task is started from selectPeriod or bindTrendsView, so a later
     * bind or period change starts no second task while it is false.
     */
    public boolean needsTrendsLoad = true;
    /**
     * Id of the checked period button; kept across view recreation because it is a field, and
     * bindTrendsView restores the buttons from it.
     */
    private int selectedPeriodId = R.id.btn_1month;
    /**
     * -1 means no trends task has been started for any period yet; compared against the requested
     * id before starting one.
     */
    private int loadedPeriodId = -1;
    /**
     * Month count for the selected period (1, 3, 6 or 12); passed with startDate to bucketCount.
     */
    int periodMonths = 1;

    private int defaultPeriodId = R.id.btn_1month;
    private boolean showTrends = true;

    /* self-managed UI things */
    Date startDate;
    /**
     * Neither date is assigned in this fragment; renderTrendsChart reads startDate for the bucket
     * count and axis labels, so it must be set before that call.
     */
    Date endDate;


    private int defaultMonths = 1;



    /**
     * Arguments must be attached through newInstance, because loadEventData reads them back on
     * every load.
     */
    public ResultDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Both objects are stored as Serializable under "INGESTED" and "RET", the keys loadEventData
     * reads; the Bundle capacity of 1 is only an initial size and the bundle grows to hold both
     * entries.
     */
    public static final ResultDetailFragment newInstance(FoodItem ingested, SymptomType ret) {
        ResultDetailFragment f = new ResultDetailFragment();
        final Bundle args = new Bundle(1);
        args.putSerializable("INGESTED", ingested);
        args.putSerializable("RET", ret);
        f.setArguments(args);
        return f;
    }

    /* UI event handlers */
//---------------------------------------------------------------------------------------------------------------------

    final void selectPeriod(RadioGroup trendsPeriodButtons, int id) {
        // Every child of the group is cast to ToggleButton; the chosen one is checked and disabled
        // so it cannot be pressed again, and all others are unchecked and enabled.
        for (int i = 0; i < trendsPeriodButtons.getChildCount(); i++) {
            final ToggleButton tb = (ToggleButton) trendsPeriodButtons.getChildAt(i);
            tb.setChecked(tb.getId() == id);
            tb.setEnabled(tb.getId() != id);
        }
        selectedPeriodId = id;
        // An id outside the four period buttons leaves periodMonths at its previous value.
        if (id == R.id.btn_1month) { periodMonths = 1; }
        else if (id == R.id.btn_3months) { periodMonths = 3; }
        else if (id == R.id.btn_6months) { periodMonths = 6; }
        else if (id == R.id.btn_12months) { periodMonths = 12; }
        // A task starts only while needsTrendsLoad is still true and this period has not been
        // loaded; once the flag is cleared, later period changes start nothing here until it is
        // set true again.
        if (needsTrendsLoad && loadedPeriodId != id) {
            needsTrendsLoad = false;
            loadedPeriodId = id;
            ((ProgressBar) trendsView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            // The progress bar shown just above stays visible until renderTrendsChart hides it.
            trendsTask = new TrendsLoadTask(ResultDetailFragment.this);
            trendsTask.execute();
        }
    }


    /* begin private methods */
//---------------------------------------------------------------------------------------------------------------------

    private void bindInfoView() {
        // The info button listener receives this fragment.
        detailView.findViewById(R.id.infoButton).setOnClickListener(new ResultDetailGuideListener(ResultDetailFragment.this));

        // The uuid is quoted as text while the user id and symptom type id are inserted as bare
        // numbers.
        String whereClause = "ingesteduuid='" + ingestedEvent.uuid +"' AND user_id=" + SessionManager.getInstance().getCurrentUser().id + " AND reactioneventtype_id=" + reactionType.id;
        ArrayList<IngestedTag> list = eventRepository.queryWhere(whereClause);
        // Only the first matching row is used; any further rows are ignored.
        if (list.size() > 0) {
            score = list.get(0);
        }

        AnalysisConfigRepository analysisConfigRepo = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
        PeriodBounds periodBounds = new PeriodBounds(database, SessionManager.createUserRepository());
        // Id -1 selects the user's general analysis configuration, created by getOrCreate when
        // absent; it only supplies the date window shown here.
        AnalysisFilter userAnalysis = analysisConfigRepo.getOrCreate(-1L, SessionManager.getInstance().getCurrentUser().id);
        long analysisMinDate = periodBounds.getStartTime(userAnalysis);
        long analysisMaxDate = periodBounds.getEndTime(userAnalysis);

        String analysisRangeStr = "";
        // Either bound returning -1 means there is no window, and the label is set to an empty
        // string.
        if (analysisMinDate != -1 && analysisMaxDate != -1) {
            // Pattern gives abbreviated weekday, two-digit day, abbreviated month and four-digit
            // year, with names in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM yyyy");
            String analysisMinDateStr = sdf.format(analysisMinDate);
            String analysisMaxDateStr = sdf.format(analysisMaxDate);
            analysisRangeStr = "(" + analysisMinDateStr + " - " + analysisMaxDateStr + ")";
        }
        TextView daterange = (TextView) detailView.findViewById(R.id.daterange);
        daterange.setText(analysisRangeStr);

        TextView lblItemName = (TextView) detailView.findViewById(R.id.item_name);
        TextView lblSymptomName = (TextView) detailView.findViewById(R.id.symptom_name);
        TextView lblIntensityThreshold = (TextView) detailView.findViewById(R.id.intensity_threshold);
        TextView lblAnalysisWindow = (TextView) detailView.findViewById(R.id.analysis_window);

        lblItemName.setText(ingestedEvent.name);
        IconMapper im = new IconMapper(database);

        im.iconFor(ingestedEvent);
        lblSymptomName.setText(reactionType.name);

        if (analysis != null) {
            // For example greaterThan true with a threshold of 3 reads ">= 3"; false with 3 reads
            // "<= 3".
            lblIntensityThreshold.setText((analysis.greaterThan?">= ":"<= ") + analysis.intensityThreshold);
            lblAnalysisWindow.setText(analysis.analysisWindow + " hours");
        }
        // Confidence is always bound, the score and suspects bars need a score row, and
        // symptoms-appear needs both score and analysis because it uses averageTimeScore and
        // analysisWindow.
        if (score != null) {
            bindScore();
        }
        bindConfidence();
        if (score != null) {
            bindSuspects();
            if (analysis != null) {
                bindSymptomsAppear();
            }
        }
    }

    private void bindHistogramView() {
        TextView lblHeader = (TextView) histogramView.findViewById(R.id.srh_header);
        // The header is the upper-cased symptom name followed by " ONSET".
        lblHeader.setText(reactionType.name.toUpperCase() + " ONSET");
        TextView lblTitle = (TextView) histogramView.findViewById(R.id.srh_title);
        lblTitle.setText("after " + ingestedEvent.name.toUpperCase());

        PeriodBounds periodBounds = new PeriodBounds(database, SessionManager.createUserRepository());
        AnalysisConfigRepository analysisConfigRepository = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
        // This local analysis hides the field of the same name: it is the user's general
        // configuration from getOrCreate(-1L, ...), used only for the date window.
        AnalysisFilter analysis = analysisConfigRepository.getOrCreate(-1L, SessionManager.getInstance().getCurrentUser().id);
        long analysisMinDate = periodBounds.getStartTime(analysis);
        long analysisMaxDate = periodBounds.getEndTime(analysis);

        String analysisRangeStr = "";
        if (analysisMinDate != -1 && analysisMaxDate != -1) {
            SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM yyyy");
            String analysisMinDateStr = sdf.format(analysisMinDate);
            String analysisMaxDateStr = sdf.format(analysisMaxDate);
            analysisRangeStr = "(" + analysisMinDateStr + " - " + analysisMaxDateStr + ")";
        }
        TextView lblDateRange = (TextView) histogramView.findViewById(R.id.srh_daterange);
        lblDateRange.setText(analysisRangeStr);

        histogramView.findViewById(R.id.infoButton).setOnClickListener(new ResultGuideDetailListener(ResultDetailFragment.this));


        // Only the first bind with the flag set starts a task; the flag is cleared before execute
        // so a later bind of this view does not start another.
        if (needsHistogramLoad) {
            needsHistogramLoad = false;
            ((ProgressBar) histogramView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            histogramTask = new ResultsLoadTask(ResultDetailFragment.this);
            histogramTask.execute();
        }
    }

    private void bindTrendsView() {
        RadioGroup trendsPeriodButtons = (RadioGroup) trendsView.findViewById(R.id.toggleGroup);
        // The checked-change listener receives this fragment.
        trendsPeriodButtons.setOnCheckedChangeListener(new RadioCheckedListener2(ResultDetailFragment.this));
        trendsView.findViewById(R.id.infoButton).setOnClickListener(new ResultDetailHelpListener(ResultDetailFragment.this));
        // Re-applies the stored selection to the buttons; selectPeriod runs the same test as the
        // block below, so when it starts a task the flag is already false here and no second task
        // starts.
        this.selectPeriod(trendsPeriodButtons, selectedPeriodId);

        if (needsTrendsLoad && this.loadedPeriodId != this.selectedPeriodId) {
            needsTrendsLoad = false;
            loadedPeriodId = this.selectedPeriodId;
            ((ProgressBar) trendsView.findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
            trendsTask = new TrendsLoadTask(ResultDetailFragment.this);
            trendsTask.execute();
        }
    }

    /**
     * sortIndex is read as the number of events: 0 to 16 gives "Low", 17 to 34 "Medium", 35 and
     * above the third label; a negative value leaves the text empty.
     */
    private void bindConfidence() {
        String confidence = "";
        if (ingestedEvent.sortIndex >=0 && ingestedEvent.sortIndex < 17) {
            confidence = "Low";
        } else if (ingestedEvent.sortIndex >= 17 && ingestedEvent.sortIndex < 35) {
            confidence = "Medium";
        } else if (ingestedEvent.sortIndex >= 35) {
            confidence = "HIgh";
        }

        TextView lblConfidence = (TextView) detailView.findViewById(R.id.srd_confidence_text);
        lblConfidence.setText(confidence);

        // The count is shown as the sortIndex followed by " events".
        String confidenceProgressText = ingestedEvent.sortIndex + " events";
        TextView lblConfidenceProgressText = (TextView) detailView.findViewById(R.id.srd_confidence_events);
        lblConfidenceProgressText.setText(confidenceProgressText);

        // The bar fills linearly up to 50 events: 20 events give 20 / 50 = 0.4, so progress 40;
        // above 50 or below 0 the ratio stays 1 and the bar is full.
        float confidenceRatio = 1;
        if (ingestedEvent.sortIndex >= 0 && ingestedEvent.sortIndex <= 50){
            confidenceRatio = (float) ingestedEvent.sortIndex / 50;
        }

        ProgressBar p = (ProgressBar) detailView.findViewById(R.id.srd_progress_confidence);
        p.setMax(100);
        p.setProgress((int) ((confidenceRatio) * 100));
    }

    /**
     * Score bands: below 0.33 is Low, 0.33 up to 0.66 Medium, 0.66 and above High; 0.5, for
     * example, reads Medium.
     */
    private void bindScore() {
        float scoreF = score.score;

        String scoreText = "";
        if (scoreF < 0.33f) {
            scoreText = "Low";
        } else if (scoreF >=0.33f && scoreF < 0.66f) {
            scoreText = "Medium";
        } else if (scoreF >= 0.66f) {
            scoreText = "High";
        }
        TextView lblScore = (TextView) detailView.findViewById(R.id.srd_score_text);
        lblScore.setText(scoreText);


        // Clamps the score to the range 0 to 1: 0.5 gives progress 50, 1.4 gives 100 and -0.2
        // gives 0.
        float progressRatio = scoreF > 0 && scoreF <= 1 ? (scoreF/1) : (scoreF <= 0) ? 0 : 1;
        ProgressBar p = (ProgressBar) detailView.findViewById(R.id.srd_progress_score);
        p.setMax(100);
        p.setProgress((int) ((progressRatio) * 100));
    }

    /**
     * Suspects over total events: 6 of 20 gives 0.3, progress 30, and "Clear: 14". With zero
     * events the float division gives Infinity or NaN, which cast to a full or an empty bar since
     * setProgress clamps to 0..max.
     */
    private void bindSuspects() {

        float progressRatio = score.reactionCount / (float) ingestedEvent.sortIndex;

        String suspectEventsText = "Suspects: " + score.reactionCount;
        TextView lblSuspectEventsLabel = (TextView) detailView.findViewById(R.id.srd_suspect_suspects);
        lblSuspectEventsLabel.setText(suspectEventsText);

        String clearText = "Clear: " + (ingestedEvent.sortIndex - score.reactionCount);
        TextView lblClearText = (TextView) detailView.findViewById(R.id.srd_suspect_clear);
        lblClearText.setText(clearText);

        ProgressBar p = (ProgressBar) detailView.findViewById(R.id.srd_progress_suspectevents);
        p.setMax(100);
        p.setProgress((int) ((progressRatio) * 100));
    }

    /**
     * The complement of averageTimeScore scales the analysis window: a 24 hour window with score
     * 0.75 gives 0.25, so "6.0 hours later (average)" and progress 25; the decimal separator
     * follows the default locale.
     */
    private void bindSymptomsAppear() {
        float inverseProgressRatio = 1 - score.averageTimeScore;
        String timeLabel = String.format("%.1f hours later (average)", analysis.analysisWindow * inverseProgressRatio);
        TextView lblSymptomsAppear = (TextView) detailView.findViewById(R.id.srd_symptomsappear_text);
        lblSymptomsAppear.setText(timeLabel);

        ProgressBar p = (ProgressBar) detailView.findViewById(R.id.srd_progress_symptomsappear);
        p.setMax(100);
        p.setProgress((int) ((inverseProgressRatio) * 100));
    }

    // largest value in the table, at least 5
    private float maxCount(Hashtable hourCounts2) {
        // Keys must be Integer and values Float or the casts throw; an empty table returns the
        // floor of 5.
        Enumeration i = hourCounts2.keys();
        float maxVal = 5;
        while (i.hasMoreElements()) {
            int v = 0;
            v = (Integer) i.nextElement();
            float c = (Float) hourCounts2.get(v);
            if (c > maxVal) { maxVal = c; }
        }
        return maxVal;
    }

    /**
     * numWeeks is the number of labels produced. "D" starts one day after startDate and steps 7
     * days, so a start on the 3rd gives 4, 11, 18, 25 and so on; "M" gives the first letter of
     * each month; any other string gives the abbreviated month name, stepping one month per label.
     */
    private ArrayList buildAxisLabels(Date startDate, int numWeeks, String dateFormatString) {
        ArrayList list = new ArrayList();
        GregorianCalendar cal = (GregorianCalendar) Calendar.getInstance();
        cal.setTime(startDate);

        if (dateFormatString.equals("D")) {
            cal.add(Calendar.DATE, 1);
        }

        for (int i = 0; i < numWeeks; i++) {
            if (dateFormatString.equals("D")) {
                String dayOfMonth = DateFormat.format("d", cal.getTime()).toString();
                list.add(dayOfMonth);
                cal.add(Calendar.DATE, 7);
            } else if (dateFormatString.equals("M")) {
                String month = DateFormat.format("MMM", cal.getTime()).toString().substring(0,1);
                list.add(month);
                cal.add(Calendar.MONTH, 1);
            } else {
                String month = DateFormat.format("MMM", cal.getTime()).toString();
                list.add(month);
                cal.add(Calendar.MONTH, 1);
            }
        }
        return list;
    }

    /**
     * Must run before any bind method, since they all use database, the two arguments and
     * eventRepository; it runs again before each trends load from onResume.
     */
    private void loadEventData() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        ingestedEvent = (FoodItem) getArguments().getSerializable("INGESTED");
        reactionType = (SymptomType) getArguments().getSerializable("RET");
        reactionEventTypeDao = new ReactionEventTypeDao(database, SessionManager.createUserRepository());
        eventRepository = new ScoreDao(database);
        trendCalculator = new EventStatistics(database);

        AnalysisConfigRepository analysisConfigRepository = new AnalysisConfigRepository(database, SessionManager.createUserRepository());
        // Analysis settings are looked up per symptom type and current user; with no row, analysis
        // keeps its previous value, which is null on first load.
        ArrayList<AnalysisFilter> list = analysisConfigRepository.queryList(
                "reactioneventtype_id=" + reactionType.id + " AND user_id=" + SessionManager.getInstance().getCurrentUser().id);
        if (list.size() > 0) {
            analysis = list.get(0);
        }
    }

    /**
     * Only the trends load is started here; the histogram task is started by bindHistogramView.
     */
    private void startLoading() {
        startTrendsLoad();
    }


    /**
     * Reloads the data and starts a trends task without checking needsTrendsLoad or loadedPeriodId
     * and without showing the progress bar.
     */
    private void startTrendsLoad() {
        this.loadEventData();
        trendsTask = new TrendsLoadTask(ResultDetailFragment.this);
        trendsTask.execute();
    }

    /**
     * The info panel binds first and synchronously; the histogram and trends binds may then start
     * their background tasks.
     */
    private void bindAllViews() {
        bindInfoView();
        bindHistogramView();
        bindTrendsView();
    }


    /* end private methods */



    /* begin public methods */
//---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Results Detail");
        // startLoading runs through runWhenAuthReady from BaseFragment rather than straight away.
        this.runWhenAuthReady(() -> ResultDetailFragment.this.startLoading());
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void renderHistogramChart() {
        // When the fragment is detached nothing is drawn and the progress bar stays as it was.
        if (getActivity() != null) {
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            // 14 sp for titles and 12 sp for labels are converted to pixels for the current screen
            // density.
            float axesSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  14, metrics);
            float fontSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  12, metrics);
            LinearLayout chartElement = (LinearLayout) histogramView.findViewById(R.id.srh_chart);
            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
            renderer.setAxisTitleTextSize(axesSize);
            renderer.setChartTitleTextSize(axesSize);
            renderer.setLabelsTextSize(fontSize);
            renderer.setLegendTextSize(fontSize);
            renderer.setShowLegend(false);
            renderer.setGridColor(Color.argb(100, 120, 120, 120));
            renderer.setShowCustomTextGrid(true);
            // achartengine margins run top, left, bottom, right in pixels.
            renderer.setMargins(new int[] { 20, 80, 15, 80 });
            renderer.setPanEnabled(false, false);
            renderer.setBarSpacing(0.1);
            renderer.setXTitle("Hours after event");
            renderer.setYTitle("Number of events");
            // Starting the axis at -0.5 keeps a bar centred on hour 0 inside the plot.
            renderer.setXAxisMin(-.5);
            renderer.setXAxisMax(48);
            renderer.setYAxisMin(0);
            renderer.setYLabelsAlign(Paint.Align.RIGHT);
            renderer.setBarWidth(8);
            renderer.setBackgroundColor(Color.TRANSPARENT);
            renderer.setMarginsColor(Color.argb(0,1,1,1));
            renderer.setAxesColor(Color.DKGRAY);
            renderer.setLabelsColor(Color.DKGRAY);

            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            int v = 0;
             Enumeration i = hourCounts.keys();

            // Zero automatic labels, so only the custom labels at hours 0, 4, ... 44 appear.
            renderer.setXLabels(0);
            for (int x = 0; x < 48; x+=4) {
                renderer.addXTextLabel(x, "" + x);
            }

            // Y maximum is at least 5, so the label step below is at least 1 and the modulo never
            // divides by zero.
            double maxV = Math.max(5, maxCount(hourCounts));

            r.setColor(getResources().getColor(R.color.results_score));

            renderer.addSeriesRenderer(r);


            renderer.setYAxisMax(maxV);
            // Integer step of a fifth of the maximum: maxV 12 gives ySkip 2 and labels 0, 2, 4, 6,
            // 8, 10; maxV 5 gives labels 0 to 4.
            int ySkip = (int) maxV / 5;

            // integer Y axis labels, one every fifth of the range
            renderer.setYLabels(0);

            for (int x = 0; x < (int)maxV; x++) {
                if (x % ySkip == 0) {
                    renderer.addYTextLabel(x,(int) x + " ");
                }
            }
            // empty label just above the maximum
            renderer.addYTextLabel(maxV + 1.0,"");
            renderer.setXLabelsColor(Color.DKGRAY);
            renderer.setYLabelsColor(0, Color.DKGRAY);

            XYSeries series = new XYSeries("");
            // Consumes the key enumeration taken before the renderer setup, adding one bar per
            // hour present in the table.
            while (i.hasMoreElements()) {
                v = (Integer) i.nextElement();
                float c = (Float) hourCounts.get(v);
                series.add(v,c);
            }

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(series);

            // chartView now refers to this histogram until the next trends render replaces it.
            chartView = ChartFactory.getBarChartView(getActivity(), dataset, renderer, BarChart.Type.DEFAULT);
            chartElement.addView(chartView);
            ProgressBar progressView = (ProgressBar) histogramView.findViewById(R.id.progressBar);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void  onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void  onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu before inflating this screen's own menu.
        menu.clear();
        inflater.inflate(R.menu.menu_result_detail, menu);


        return;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.screen_resultdetail_vertical, container, false);
        trackScreen("ResultsVerticalDetailFrag");
        // The panels get layout parameters from their host containers when addView attaches them.
        detailView = inflater.inflate(R.layout.screen_lightresults_detail,null);
        histogramView = inflater.inflate(R.layout.screen_lightresults_histogram,null);
        trendsView = inflater.inflate(R.layout.screen_lightresult_trends,null);

        ViewGroup detailHost = (ViewGroup) rootView.findViewById(R.id.rel_detail);
        detailHost.addView(detailView);

        ViewGroup histHost = (ViewGroup) rootView.findViewById(R.id.rel_histogram);
        histHost.addView(histogramView);

        ViewGroup trendsHost = (ViewGroup) rootView.findViewById(R.id.rel_trends);
        trendsHost.addView(trendsView);


        // Data must be loaded before binding, since the bind methods dereference ingestedEvent,
        // reactionType, eventRepository and database.
        loadEventData();
        bindAllViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The events item opens the events list for the same item and symptom type.
        if (id == R.id.menu_events) {
            ((MySymptomsActivity) getActivity()).showFragment(ResultsEventsFragment.newInstance(this.ingestedEvent, this.reactionType),true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void renderTrendsChart() {
            if (getActivity() != null) {
                LinearLayout chartElement = (LinearLayout) trendsView.findViewById(R.id.srt_chart);
                // Removes any earlier trends chart so repeated renders replace it.
                chartElement.removeAllViews();

                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                float axesSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  14, metrics);
                float fontSize  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,  12, metrics);
                XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
                renderer.setAxisTitleTextSize(axesSize);
                renderer.setChartTitleTextSize(axesSize);
                renderer.setLabelsTextSize(fontSize);
                renderer.setLegendTextSize(fontSize);
                renderer.setPointSize(10);
                renderer.setShowLegend(false);
                renderer.setYLabelsAlign(Paint.Align.RIGHT);
                renderer.setGridColor(Color.argb(100, 120, 120, 120));
                renderer.setShowCustomTextGrid(true);
                renderer.setMargins(new int[] { 20, 80, 50, 80 });

                // Renderers pair with series by order: this solid one styles itemSeries, the first
                // series added below.
                XYSeriesRenderer r = new XYSeriesRenderer();
                r.setColor(getResources().getColor(R.color.results_score));
                r.setPointStyle(PointStyle.POINT);
                r.setFillPoints(true);
                r.setLineWidth(8);
                renderer.addSeriesRenderer(r);


                // This dashed renderer styles symptomSeries, the second series added.
                XYSeriesRenderer item = new XYSeriesRenderer();
                item.setColor(getResources().getColor(R.color.results_item));
                item.setStroke(BasicStroke.DASHED);
                item.setPointStyle(PointStyle.POINT);
                item.setFillPoints(true);
                item.setLineWidth(6);
                renderer.addSeriesRenderer(item);
                renderer.setPanEnabled(false, false);

                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

                Enumeration j = symptomDayCounts.keys();
                Enumeration i = itemDayCounts.keys();

                int v = 0;
                // X axis length is the bucket count for the selected period from startDate.
                double maxX = trendCalculator.bucketCount(startDate, periodMonths);
                // Both maxCount results are at least 5, so maxY is at least 5 and ySkip below is
                // at least 1.
                double maxY = Math.max(maxCount(symptomDayCounts), maxCount(itemDayCounts));
                if (selectedPeriodId == R.id.btn_1month) {
                    renderer.setXTitle("Day of month");
                } else {
                    renderer.setXTitle("Month");
                }

                renderer.setYTitle("Number of events");
                renderer.setXAxisMin(0);
                renderer.setXAxisMax(maxX);
                renderer.setYAxisMin(0);
                renderer.setYAxisMax(maxY);
                renderer.setBackgroundColor(Color.TRANSPARENT);
                renderer.setMarginsColor(Color.argb(0,1,1,1));
                renderer.setAxesColor(Color.DKGRAY);
                renderer.setLabelsColor(Color.DKGRAY);
                renderer.setXLabelsColor(Color.DKGRAY);
                renderer.setYLabelsColor(0, Color.DKGRAY);

                renderer.setXLabels(0);
                ArrayList<String> list;
                int[] index;
                // Label positions follow the plotted x values (bucket + 1): weekly days at 1, 8,
                // 15, 22, 29 for one month, every fourth bucket for three and six months, and one
                // per bucket for twelve months.
                if (selectedPeriodId == R.id.btn_1month) {
                    list = this.buildAxisLabels(startDate, 5, "D");
                    index = new int[]{1, 8, 15, 22, 29};
                } else if (selectedPeriodId == R.id.btn_3months) {
                    list = this.buildAxisLabels(startDate, 3, "MMM");
                    index = new int[]{1, 5, 9};
                } else if (selectedPeriodId == R.id.btn_6months) {
                    list = this.buildAxisLabels(startDate, 6, "MMM");
                    index = new int[]{1, 5, 9, 13, 17, 21};
                } else if (selectedPeriodId == R.id.btn_12months) {
                    list = this.buildAxisLabels(startDate, 12, "M");
                    index = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
                } else {
                    list = null;
                    index = null;
                }

                for (int x = 0; x < list.size(); x++) {
                    renderer.addXTextLabel(index[x], (String) list.get(x));
                }
                renderer.setXLabelsAlign(Paint.Align.LEFT);
                renderer.setXLabelsPadding(20);

                // Same fifth-of-range step as the histogram: maxY 20 gives labels every 4 events.
                int ySkip = (int) maxY / 5;


                // integer Y axis labels, one every fifth of the range
                renderer.setYLabels(0);
                for (int x = 0; x < (int)maxY; x++) {
                    if (x % ySkip == 0) {
                        renderer.addYTextLabel(x,(int) x + " ");
                    }
                }
                // empty label just above the maximum
                renderer.addYTextLabel(maxY + 1.0,"");

                XYSeries itemSeries = new XYSeries("");
                while (i.hasMoreElements()) {
                    v = (Integer) i.nextElement();
                    float c = (Float) itemDayCounts.get(v);
                    // Shifted by one so bucket 0 sits at x = 1, where the first axis label is
                    // placed.
                    itemSeries.add(v+1,c);

                }
                dataset.addSeries(itemSeries);

                XYSeries symptomSeries = new XYSeries("");
                while (j.hasMoreElements()) {
                    v = (Integer) j.nextElement();
                    float c = (Float) symptomDayCounts.get(v);
                    symptomSeries.add(v + 1, c);
                }
                dataset.addSeries(symptomSeries);

                // Smoothness 0.2 sets how strongly the cubic line curves between points.
                chartView = ChartFactory.getCubeLineChartView(getActivity(), dataset, renderer, 0.2F);




                TextView lblSymptomName = (TextView) trendsView.findViewById(R.id.symptom_name);
                ImageView lblSymptomIcon = (ImageView) trendsView.findViewById(R.id.symptom_icon);
                TextView lblItemName = (TextView) trendsView.findViewById(R.id.item_name);
                ImageView lblItemIcon = (ImageView) trendsView.findViewById(R.id.item_icon);
                lblSymptomName.setText(reactionType.name.toUpperCase());
                lblSymptomIcon.setBackgroundResource(2131165887);

                lblItemName.setText(ingestedEvent.name.toUpperCase());
                lblItemIcon.setBackgroundResource(2131165545);

                // The chart is added only after the labels are set, then the progress bar shown
                // when the task started is hidden.
                chartElement.addView(chartView);
                ProgressBar progressView = (ProgressBar) trendsView.findViewById(R.id.progressBar);
                progressView.setVisibility(View.INVISIBLE);
            }
    }


}
