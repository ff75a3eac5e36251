package app.results;

import android.os.AsyncTask;

import java.util.Date;

/**
 * Counts the symptom's reactions and the item's intakes over the selected period off the UI
 * thread, then renders the trends chart on the UI thread.
 */
public class TrendsLoadTask extends AsyncTask<Void, Void, Void>
{
    final ResultDetailFragment fragment;

    public TrendsLoadTask(ResultDetailFragment fragment) { this.fragment = fragment; }

    @Override
    protected Void doInBackground(Void... voids)
    {
        // periodMonths is also the bucket size: 1 counts by day, 3 and 6 by week, 12 by month.
        fragment.endDate = new Date();
        fragment.startDate = fragment.trendCalculator.shiftedStartDate(fragment.endDate, fragment.periodMonths);
        fragment.symptomDayCounts = fragment.trendCalculator.periodHistogram(fragment.reactionType, fragment.startDate,
                fragment.periodMonths, fragment.analysis.intensityThreshold, fragment.analysis);
        fragment.itemDayCounts = fragment.trendCalculator.ingestedEventHistogram(fragment.ingestedEvent,
                fragment.periodMonths, fragment.startDate, fragment.endDate);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // The flag is set again so that the next period change loads new counts.
        fragment.needsTrendsLoad = true;
        fragment.renderTrendsChart();
    }
}
