/*
 * Builds, off the UI thread, the "all" list for ResultsEventsFragment. It takes every reaction of
 * the fragment's reaction type whose intensity passes the user's threshold, plus every active
 * ingested event of the current user that contains the fragment's filter item, with both queries
 * optionally limited to the selected period. Both kinds are merged into one set, sorted, passed
 * through groupByDay and stored in the owner's results field. onPostExecute then hides both
 * progress indicators and hands results to the adapter if one exists. The owner's database,
 * eventStore, dateRange, reactionType and filter must be set before execute is called.
 */
package app.results;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import app.account.SessionManager;
import analysis.AnalysisConfigRepository;
import analysis.IngestedEventDao;
import analysis.ReactionEventDao;
import app.model.AnalysisFilter;
import app.model.Account;
import app.model.IngestedEvent;
import app.model.Reaction2;
import app.model.SyncEntity;
import app.model.TimestampedEntity;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AllResultsTask extends AsyncTask<Void, Void, Void> {
    final ResultsEventsFragment owner;

    public AllResultsTask(ResultsEventsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Account repository = SessionManager.createUserRepository();
        IngestedEventDao systemEntityStore = new IngestedEventDao(this.owner.database, repository);
        SyncEntity mySetting = SessionManager.getInstance().getCurrentUser();
        AnalysisConfigRepository repository2 = new AnalysisConfigRepository(this.owner.database, repository);
        // Settings stored for this reaction type supply the comparison direction and the intensity
        // threshold used in the reaction query.
        AnalysisFilter eventSettings = repository2.getOrCreate(this.owner.reactionType.id, SessionManager.getInstance().getCurrentUser().id);
        // The settings row under id -1 holds the period preset; a periodPreset above zero adds the
        // same date window to both queries below.
        AnalysisFilter setting = this.owner.eventStore.getOrCreate(-1L, mySetting.id);
        ReactionEventDao reactionStore = new ReactionEventDao(this.owner.database, repository);
        // For example, threshold 3 with greaterThan true keeps reactions of intensity 3 and up,
        // and with false keeps 3 and below.
        String gt = eventSettings.greaterThan ? ">=" : "<=";
        String whereStatement = "b.reactionevent_id=a._id AND b.reactioneventtype_id=" + this.owner.reactionType.id +
                " AND b.intensity" + gt + eventSettings.intensityThreshold +
                " AND a.deleted=0 AND b.user_id=" + SessionManager.getInstance().getCurrentUser().id;
        if (setting.periodPreset > 0) {
            whereStatement += " AND a.datetime>=" + this.owner.dateRange.getStartTime(setting) +
                    " AND a.datetime<=" + this.owner.dateRange.getEndTime(setting);
        }
        ArrayList<Reaction2> reactions = (ArrayList) reactionStore.queryJoin("reactionevent a, reaction b", whereStatement);
        // A HashSet keeps one copy of entries that are equal by equals and hashCode.
        Set<TimestampedEntity> entries = new HashSet<>();
        for (Reaction2 r : reactions) {
            entries.add(r);
        }
        String where = "user_id=" + SessionManager.getInstance().getCurrentUser().id;
        if (setting.periodPreset > 0) {
            where += " AND datetime>=" + this.owner.dateRange.getStartTime(setting) +
                    " AND datetime<=" + this.owner.dateRange.getEndTime(setting);
        }
        ArrayList<IngestedEvent> events = systemEntityStore.findActive(where);
        for (IngestedEvent e : events) {
            // Only ingested events are tested against the filter item; reactions pass on the
            // intensity and period conditions alone.
            if (e.hasMatchingItem(this.owner.filter)) {
                entries.add(e);
            }
        }
        ArrayList<TimestampedEntity> finalResults = new ArrayList<>(entries);
        // Sorting by TimestampedEntity's natural order keeps each day's entries together, which
        // groupByDay needs to emit one header per day.
        Collections.sort(finalResults);
        this.owner.results = this.owner.groupByDay(finalResults);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ((ProgressBar) this.owner.contentView.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
        this.owner.progressView.setVisibility(View.INVISIBLE);
        // While the adapter is still null, nothing is pushed here and results stays in the field.
        if (this.owner.adapter != null) {
            this.owner.adapter.setItems(this.owner.results);
        }
    }
}
