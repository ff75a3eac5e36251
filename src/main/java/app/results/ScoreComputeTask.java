/*
 * Computes the suspect scores for the fragment's symptom on a background thread: proximity scores
 * in ratio mode, plain top scores otherwise. The scores are written straight into the fragment's
 * results field. populateResults runs on the UI thread only after this work ends, so results is
 * fully assigned before it is read.
 */
package app.results;

import android.os.AsyncTask;

import com.teldanex.mysymptoms.R;

import app.EncryptedDbAdapter;
import app.analysis.ReactionReports;

public class ScoreComputeTask extends AsyncTask<Void, Void, Void>
{
    final LightResultSuspectsFragment fragment;

    public ScoreComputeTask(LightResultSuspectsFragment fragment) { this.fragment = fragment; }

    @Override
    protected Void doInBackground(Void... voids)
    {
        ReactionReports reactionReports = new ReactionReports(EncryptedDbAdapter.getInstance().getDatabase());

        if (fragment.settings.confidenceSetting == R.id.radio_ratio)
            fragment.results = reactionReports.topProximityScores(fragment.ret);
        else
            fragment.results = reactionReports.topScores(fragment.ret);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        fragment.populateResults();
    }
}
