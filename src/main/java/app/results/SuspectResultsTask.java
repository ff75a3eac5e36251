/*
 * Builds, off the UI thread, the "suspect" list for ResultsEventsFragment. Reactions are chosen
 * with the same type, threshold and period conditions as AllResultsTask. For each one, the current
 * user's active ingested events in the analysis window before it are looked up, and the reaction
 * is kept together with each event that contains the fragment's filter item. The merged set is
 * sorted and grouped by day into the owner's results. onPostExecute hides progress, updates the
 * adapter when one exists and then offers the first-time help.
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
import app.model.IngestedEvent;
import app.model.Reaction2;
import app.model.SyncEntity;
import app.model.TimestampedEntity;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SuspectResultsTask extends AsyncTask<Void, Void, Void> {
    final ResultsEventsFragment owner;

    public SuspectResultsTask(ResultsEventsFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        app.model.Account repository = SessionManager.createUserRepository();
        IngestedEventDao entityStore = new IngestedEventDao(this.owner.database, repository);
        SyncEntity mySetting = SessionManager.getInstance().getCurrentUser();
        AnalysisConfigRepository repository2 = new AnalysisConfigRepository(this.owner.database, repository);
        AnalysisFilter eventSettings = repository2.getOrCreate(this.owner.reactionType.id, SessionManager.getInstance().getCurrentUser().id);
        AnalysisFilter setting = this.owner.eventStore.getOrCreate(-1L, mySetting.id);
        ReactionEventDao reactionStore = new ReactionEventDao(this.owner.database, repository);
        String gt = eventSettings.greaterThan ? ">=" : "<=";
        String whereStatement = "b.reactionevent_id=a._id AND b.reactioneventtype_id=" + this.owner.reactionType.id +
                " AND b.intensity" + gt + eventSettings.intensityThreshold +
                " AND a.deleted=0 AND b.user_id=" + SessionManager.getInstance().getCurrentUser().id;
        if (setting.periodPreset > 0) {
            whereStatement += " AND a.datetime>=" + this.owner.dateRange.getStartTime(setting) + " AND a.datetime<=" + this.owner.dateRange.getEndTime(setting);
        }
        ArrayList<Reaction2> reactions = (ArrayList) reactionStore.queryJoin("reactionevent a, reaction b", whereStatement);
        // One set holds both events and reactions, and entries equal by equals and hashCode are
        // kept once, even when an event falls in the windows of several reactions.
        Set<TimestampedEntity> ingestedEvents = new HashSet<>();
        for (Reaction2 reaction : reactions) {
            long epoch = reaction.timestamp.getTime();
            // nextEpoch equals epoch, so each window ends at the reaction's own time.
            long nextEpoch = reaction.timestamp.getTime();
            // Ingested events within the analysis window (in hours) before the reaction
            String where = "datetime>=" + (epoch - eventSettings.analysisWindow * 3600000) + " AND datetime<=" + nextEpoch + " AND user_id=" + SessionManager.getInstance().getCurrentUser().id;
            ArrayList<IngestedEvent> events = entityStore.findActive(where);
            for (IngestedEvent e : events) {
                if (e.hasMatchingItem(this.owner.filter)) {
                    ingestedEvents.add(e);
                    // A reaction is added only when at least one event in its window matches, so
                    // reactions without a suspect event are left out.
                    ingestedEvents.add(reaction);
                }
            }
        }
        ArrayList<TimestampedEntity> finalResults = new ArrayList<>(ingestedEvents);
        Collections.sort(finalResults);
        this.owner.results = this.owner.groupByDay(finalResults);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ((ProgressBar) this.owner.contentView.findViewById(R.id.progressBar)).setVisibility(View.INVISIBLE);
        this.owner.progressView.setVisibility(View.INVISIBLE);
        if (this.owner.adapter != null) {
            this.owner.adapter.setItems(this.owner.results);
        }
        // The help check runs only after the suspect view has loaded, and only after its list has
        // been updated.
        this.owner.showFirstTimeHelp();
    }
}
