/*
 * Builds the detail fragment's pre-reaction histogram for its ingested event and reaction type off
 * the UI thread. It then sets needsHistogramLoad and calls renderHistogramChart back on the UI
 * thread.
 */
package app.results;

import android.os.AsyncTask;

public class ResultsLoadTask extends AsyncTask<Void, Void, Void>
{
    final ResultDetailFragment fragment;

    public ResultsLoadTask(ResultDetailFragment fragment) { this.fragment = fragment; }

    @Override
    protected Void doInBackground(Void... voids)
    {
        fragment.hourCounts = fragment.trendCalculator.preReactionHistogram(fragment.ingestedEvent, fragment.reactionType, 60, 2880);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        fragment.needsHistogramLoad = true;
        fragment.renderHistogramChart();
    }
}
