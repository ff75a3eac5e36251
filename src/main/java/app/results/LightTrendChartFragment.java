/*
 * Draws a symptom's average intensity as a combined chart: red points from
 * EventStatistics.scoreAverages and a dotted line from fitLine. onCreateView opens the database
 * and loads the AnalysisFilter for the symptom and current user. setupControls then attaches
 * listeners, selects the stored range and draws. A range sets weekMode and rangeCount, which is
 * also the x-axis maximum. That is 31 days for one month, and 13, 26 or 52 weeks for the longer
 * ranges. Every range change goes through selectRange, which redraws.
 */
package app.results;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.ScatterChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.analysis.EventStatistics;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.SymptomType;
import app.ui.dialogs.BaseFragment;
import analysis.AnalysisConfigRepository;
import analysis.ReactionEventTypeDao;

/**
 * A fragment which shows the average intensity trend of a symptom as a chart
 */
public class LightTrendChartFragment extends BaseFragment
{
    private SQLiteDatabase database;
    private ReactionEventTypeDao trendRepository;
    private SymptomType symptom;
    private View rootView;
    /**
     * Stored on the instance only, not in the saved bundle, so a recreated fragment starts at one
     * month again.
     */
    private int selectedRangeId = R.id.btn_1month;
    private boolean weekMode = true;
    /**
     * These starting values are replaced by selectRange before the first draw.
     */
    private double rangeCount = 1;
    private GraphicalView chartView;
    private AnalysisFilter analysisConfig;

    public void onResume()
    {
        super.onResume();

        // Resuming only reopens the database and repository; the chart is not redrawn.
        runWhenAuthReady(() -> reloadData());
    }

    public void onSaveInstanceState(final Bundle out)
    {
        // newInstance sets symptom only on the first instance, so it is saved under "RET" for
        // onCreate to restore after recreation.
        out.putSerializable("RET", symptom);
        super.onSaveInstanceState(out);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            symptom = (SymptomType) savedInstanceState.getSerializable("RET");
        }
        setHasOptionsMenu(true);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.screen_result_lightsymptomtrends, container, false);

        trackScreen("LightTrendChartFragment");
        // Must run before the config lookup below, which uses database.
        loadData();

        String title = "";
        if (symptom != null)
        {
            title = symptom.name;
        }

        final Account userRep = SessionManager.createUserRepository();
        // Without a user repository and a current user there is no config for drawChart, so the
        // controls are not set up.
        if (userRep != null && SessionManager.getInstance().getCurrentUser() != null)
        {
            final AnalysisConfigRepository configRep = new AnalysisConfigRepository(database, userRep);
            final long userId = SessionManager.getInstance().getCurrentUser().id;
            analysisConfig = configRep.getOrCreate(symptom.id, userId);
            setupControls();
        }
        else
        {
            // Without a current user the controls are never set up and no chart is drawn. The
            // failure goes to FirebaseCrashlytics instead.
            final FirebaseCrashlytics crash = FirebaseCrashlytics.getInstance();
            crash.log(
                    "LightTrendChartFragment.onCreateView() failed to create analysisConfigSymptom");
            crash.recordException(new RuntimeException("View creation error"));
        }
        ((TextView) rootView.findViewById(R.id.title)).setText(title.toUpperCase());
        return rootView;
    }

    private void setupControls()
    {
        final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.toggleGroup);
        radioGroup.setOnCheckedChangeListener(new ResultsTrendCheckedListener(this));
        final ImageView button = (ImageView) rootView.findViewById(R.id.infoButton);
        button.setOnClickListener(new ResultDetailInfoClickListener(this));

        selectRange(radioGroup, selectedRangeId);

        drawChart();
    }

    /**
     * Starts from midnight today. In week mode it goes back rangeCount minus one weeks, so 13
     * gives 12 weeks back and 13 weeks including the current one. Otherwise it goes back one month
     * plus one day for the one-month view.
     */
    private Date computeStartDate()
    {
        final GregorianCalendar date = (GregorianCalendar) Calendar.getInstance();
        final double totalMonths = rangeCount;
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        if (weekMode)
        {
            date.add(Calendar.WEEK_OF_YEAR, (int) (-totalMonths + 1));
        }
        else
        {
            date.add(Calendar.MONTH, -1);
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return date.getTime();
    }

    private ArrayList buildAxisLabels(final Date start, final int axisCount, final String type)
    {
        final ArrayList list = new ArrayList();

        final GregorianCalendar date = (GregorianCalendar) Calendar.getInstance();
        date.setTime(start);
        final GregorianCalendar start1 = (GregorianCalendar) Calendar.getInstance();
        start1.setTime(start);
        start1.set(Calendar.DAY_OF_MONTH, 1);
        // start1 is start moved to the 1st with the same time, so start is after it only when it
        // is past the 1st. Month labels then begin at the following month, matching where
        // weeksBetween places the first label.
        if (type.equals("MMM") || type.equals("M"))
        {
            if (date.after(start1))
            {
                date.add(Calendar.MONTH, 1);
            }
        }

        for (int i = 0; i < axisCount; i++)
        {
            // "D" gives day-of-month numbers a week apart, "M" the first letter of the short month
            // name, and any other type the full short month name.
            if (type.equals("D"))
            {
                final String dateStr = DateFormat.format("d", date.getTime()).toString();
                list.add(dateStr);
                date.add(Calendar.DAY_OF_YEAR, 7);
            }
            else
            {
                if (type.equals("M"))
                {
                    final String dateStr = DateFormat.format("MMM", date.getTime()).toString();
                    list.add(dateStr.substring(0, 1));
                }
                else
                {
                    final String dateStr = DateFormat.format("MMM", date.getTime()).toString();
                    list.add(dateStr);
                }
                date.add(Calendar.MONTH, 1);
            }

        }

        return list;
    }

    /**
     * Counts the weeks from start to the 1st of the next month, which is the x position of the
     * first month label. A start on the 1st gives 1. Week boundaries are counted from the days
     * between the two dates, so a year end or a 53-week year is crossed correctly.
     */
    private int weeksBetween(final Date start)
    {
        final GregorianCalendar date = (GregorianCalendar) Calendar.getInstance();
        date.setTime(start);

        if (date.get(Calendar.DAY_OF_MONTH) == 1)
        {
            return 1;
        }
        else
        {
            // offset is how many days start lies after the first day of the week, 0 to 6. For
            // example, an offset of 3 and 17 days to the next 1st gives (17 + 3) / 7 = 2.
            final int offset = (date.get(Calendar.DAY_OF_WEEK) - date.getFirstDayOfWeek() + 7) % 7;
            final long startMillis = date.getTimeInMillis();
            date.add(Calendar.MONTH, 1);
            date.set(Calendar.DAY_OF_MONTH, 1);
            // Rounding to whole days of 86400000 ms keeps a daylight-saving hour from dropping a
            // day.
            final int days = (int) Math.round((date.getTimeInMillis() - startMillis) / 86400000.0);
            return (days + offset) / 7;
        }
    }

    /**
     * Opens the database and the trend repository
     */
    private void loadData()
    {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        Account userRep = SessionManager.createUserRepository();
        trendRepository = new ReactionEventTypeDao(database, userRep);
    }

    private void reloadData()
    {
        refreshData();
    }

    /**
     * @return an instance of the fragment
     */
    public static final LightTrendChartFragment newInstance(final SymptomType symptom)
    {
        final LightTrendChartFragment c = new LightTrendChartFragment();
        // Set on the field rather than in arguments, so only onSaveInstanceState keeps it.
        c.symptom = symptom;
        return c;
    }

    /**
     * Checks the button of the given range and redraws the chart
     */
    final void selectRange(final RadioGroup group, final int id)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            // Every child of the group must be a ToggleButton or the cast throws. The chosen
            // button is disabled so tapping it again cannot uncheck it.
            final ToggleButton b = (ToggleButton) group.getChildAt(i);
            b.setChecked(b.getId() == id);
            b.setEnabled(!(b.getId() == id));

        }
        selectedRangeId = id;

        // An id matching no branch keeps the previous weekMode and rangeCount.
        if (id == R.id.btn_1month)
        {
            weekMode = false;
            rangeCount = 31.0;
        }
        else
        {
            if (id == R.id.btn_3months)
            {
                weekMode = true;
                rangeCount = 13.0;
            }
            else
            {
                if (id == R.id.btn_6months)
                {
                    weekMode = true;
                    rangeCount = 26.0;
                }
                else
                {
                    if (id == R.id.btn_12months)
                    {
                        weekMode = true;
                        rangeCount = 52.0;
                    }
                }
            }

        }
        drawChart();
    }

    /**
     * Builds the intensity scatter chart and its trend line for the selected range
     */
    private void drawChart()
    {
        final XYMultipleSeriesDataset data = new XYMultipleSeriesDataset();

        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chart);
        // Old chart views are removed first so redraws do not stack charts.
        layout.removeAllViews();

        final DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Sizes are converted from sp to pixels, so they follow the device density and the user's
        // font scale.
        final float axisTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        final float labelTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, metrics);

        final XYMultipleSeriesRenderer rend = new XYMultipleSeriesRenderer();

        rend.setAxisTitleTextSize(axisTextSize);
        rend.setChartTitleTextSize(axisTextSize);
        rend.setLabelsTextSize(labelTextSize);
        rend.setLegendTextSize(labelTextSize);
        rend.setPointSize(8);
        rend.setYLabelsAlign(Paint.Align.RIGHT);
        rend.setPanEnabled(false, false);
        rend.setGridColor(Color.argb(100, 120, 120, 120));
        rend.setShowCustomTextGrid(true);
        rend.setMargins(new int[]
        {
                20, 80, 15, 80
        });

        final XYSeriesRenderer pointRenderer = new XYSeriesRenderer();
        pointRenderer.setColor(Color.RED);
        pointRenderer.setPointStyle(PointStyle.CIRCLE);
        pointRenderer.setPointStrokeWidth(3);
        pointRenderer.setFillPoints(true);

        rend.setShowLegend(false);
        // Renderers pair with series by index: this one with the point series added first,
        // lineRenderer with the line series added second.
        rend.addSeriesRenderer(pointRenderer);

        final XYSeriesRenderer lineRenderer = new XYSeriesRenderer();
        lineRenderer.setColor(Color.RED);
        lineRenderer.setStroke(BasicStroke.DOTTED);
        lineRenderer.setPointStyle(PointStyle.POINT);
        lineRenderer.setFillPoints(false);
        lineRenderer.setLineWidth(3);
        rend.addSeriesRenderer(lineRenderer);

        final EventStatistics stats = new EventStatistics(database);
        final Hashtable scores = stats.scoreAverages(symptom, weekMode, rangeCount,
                analysisConfig.intensityThreshold, analysisConfig);
        final Enumeration iter = scores.keys();
        // The line is read below as index 0 for the value at the left and index 1 for the slope.
        // It may be null, which leaves the line series empty.
        final ArrayList line = stats.fitLine(scores, rangeCount);
        final double maxX = rangeCount;

        if (selectedRangeId == R.id.btn_1month)
        {
            rend.setXTitle("Day of month");
        }
        else
        {
            rend.setXTitle("Month");
        }

        rend.setYTitle("Average intensity");

        rend.setAxesColor(Color.DKGRAY);
        rend.setLabelsColor(Color.DKGRAY);

        rend.setXAxisMin(0);
        rend.setXAxisMax(maxX);
        rend.setYAxisMin(0);
        // The y axis runs to 11, one above the highest label of 10, leaving headroom for points at
        // the top.
        rend.setYAxisMax(11);
        rend.setBackgroundColor(Color.TRANSPARENT);
        rend.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
        rend.setXLabelsColor(Color.DKGRAY);
        rend.setYLabelsColor(0, Color.DKGRAY);
        // Zero automatic x labels, so only the custom text labels added below appear.
        rend.setXLabels(0);
        ArrayList labels = null;
        int[] placements = null;

        if (selectedRangeId == R.id.btn_1month)
        {
            // Five day labels a week apart, at x 1, 8, 15, 22 and 29.
            labels = buildAxisLabels(computeStartDate(), 5, "D");
            placements = new int[]
            {
                    1, 8, 15, 22, 29
            };
        }
        else
        {
            if (selectedRangeId == R.id.btn_3months)
            {
                final Date start = computeStartDate();

                labels = buildAxisLabels(start, 3, "MMM");
                // The first month label sits at the week where the next month begins, and later
                // ones follow every 4 weeks as an even spacing of months.
                final int weekIndex = weeksBetween(start);
                placements = new int[]
                {
                        weekIndex, weekIndex + 4, weekIndex + 8
                };
            }
            else
            {
                if (selectedRangeId == R.id.btn_6months)
                {
                    final Date start = computeStartDate();
                    labels = buildAxisLabels(start, 6, "MMM");
                    final int weekIndex = weeksBetween(start);
                    placements = new int[]
                    {
                            weekIndex, weekIndex + 4, weekIndex + 8, weekIndex + 12,
                            weekIndex + 16, weekIndex + 20
                    };
                }
                else
                {
                    if (selectedRangeId == R.id.btn_12months)
                    {
                        // Twelve single-letter labels at fixed four-week steps, not shifted by
                        // weeksBetween.
                        labels = buildAxisLabels(computeStartDate(), 12, "M");
                        placements = new int[]
                        {
                                4, 8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48
                        };
                    }
                }
            }

        }

        for (int i = 0; i < labels.size(); i++)
        {
            rend.addXTextLabel(placements[i], (String) labels.get(i));
        }
        // With 10 and a step of 10 / 5 = 2, y labels appear at 0, 2, 4, 6, 8 and 10. The blank
        // label at 11 caps the axis.
        final int dataSize = (int) 10.0;
        final int customLabels = dataSize / 5;
        rend.setYLabels(0);
        for (int i = 0; i < dataSize + 1; i++)
        {
            if (i % customLabels == 0)
            {
                rend.addYTextLabel(i, i + " ");
            }
        }
        rend.addYTextLabel(11, "");

        final XYSeries series = new XYSeries("");

        boolean hasData = false;
        while (iter.hasMoreElements())
        {
            // Keys are int bucket indexes and values are float scores. Only scores above zero are
            // plotted, shifted by one so bucket 0 lands at x 1, where the labels start.
            final int date = (int) iter.nextElement();
            final float score = (float) scores.get(date);
            if (score > 0)
            {
                hasData = true;
                series.add(date + 1, score);
            }
        }
        // With no positive score a transparent point at the origin keeps the series non-empty
        // without showing anything.
        if (!hasData)
        {
            series.add(0, 0);
            pointRenderer.setColor(Color.TRANSPARENT);
        }

        data.addSeries(series);

        final XYSeries lineSeries = new XYSeries("");
        if (line != null)
        {
            // The line runs from x 1 to maxX + 1. For example, a start value of 2, a slope of 0.1
            // and maxX 13 end it at 2 + 0.1 × 13 = 3.3 at x 14.
            final double yMin = (float) line.get(0);
            lineSeries.add(1, yMin);
            lineSeries.add((int) maxX + 1, yMin + ((float) line.get(1)) * maxX);
        }
        data.addSeries(lineSeries);

        final String lineChartType = LineChart.TYPE;
        final String scatterChartType = ScatterChart.TYPE;

        // Chart types match series by index: scatter for the points, line for the fitted line.
        final String[] chartRenderers =
        {
                scatterChartType, lineChartType
        };

        chartView = ChartFactory.getCombinedXYChartView(
                getActivity(), data,
                rend, chartRenderers);

        layout.addView(chartView);
    }

    /**
     * Only reopens the database and repository.
     */
    private void refreshData()
    {
        loadData();
    }
}
