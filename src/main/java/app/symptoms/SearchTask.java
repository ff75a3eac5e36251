/*
 * Runs the diary search off the UI thread for one SearchResultsFragment and writes the outcome
 * into that fragment's fields. The background step collects the events of a food item or symptom
 * type in a set, sorts them and inserts date headers. onPostExecute passes the list to showResults
 * on the UI thread, so the fragment's views must still exist by then.
 */
package app.symptoms;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import analysis.IngestedEventDao;
import analysis.ReactionEventDao;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.SymptomType;
import app.model.SyncEntity;
import app.model.TimestampedEntity;
import app.ui.dialogs.DialogUtils;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchTask extends AsyncTask {
    final SearchResultsFragment fragment;

    public SearchTask(SearchResultsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Expects events sorted by time and puts a Date before each run of same-day entries, using
     * that run's first timestamp. Example: entries at day 1 9:00, day 1 18:00 and day 2 8:00 give
     * [day 1 9:00, e1, e2, day 2 8:00, e3].
     */
    private ArrayList addDateHeaders(final ArrayList events) {
        ArrayList result = new ArrayList();

        Date lastDate = null;

        for(TimestampedEntity entity: (ArrayList<TimestampedEntity>) events) {
            Date thisDate = entity.timestamp;

            if(lastDate==null || isSameDay(thisDate, lastDate) == false)
               result.add(thisDate);

            result.add(entity);
            lastDate = thisDate;
        }
        return result;
    }

    /**
     * Checks for the same calendar day in the default time zone, by year and day of year.
     */
    private boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        return year1 == year2 && day1 == day2;
    }

    /**
     * Scrolls so the selectedPosition row sits at the top edge.
     */
    private void scrollToTop() {
        fragment.listView.smoothScrollToPositionFromTop(fragment.selectedPosition, 0);
    }

    /**
     * Throws if no target is given; a target that is neither a FoodItem nor a SymptomType, null
     * included, yields an empty list.
     */
    protected List searchInBackground(SyncEntity... objects) {
        if(objects==null || objects.length==0)
            throw new IllegalArgumentException("No SyncObject passed to doInBackground");

        SyncEntity searchTarget = objects[0];
        List result = new ArrayList();
        Account session = SessionManager.createUserRepository();
        Set matches = new HashSet();

        try {
            if(searchTarget instanceof FoodItem) {
                FoodItem eventType = (FoodItem) searchTarget;
                IngestedEventDao dao = new IngestedEventDao(fragment.database, session);
                // The set drops events that are equal under their equals method.
                matches = new HashSet(dao.findByParent(eventType));

            } else if(searchTarget instanceof SymptomType) {
                SymptomType reactionEventType = (SymptomType) searchTarget;
                ReactionEventDao dao = new ReactionEventDao(fragment.database, session);

                // Joins each reaction event with its reactions, keeping those of this symptom type
                // that are not deleted and belong to the current user.
                String criteria = "b.reactioneventtype_id=" + reactionEventType.id +
                        " AND a.deleted=0 AND b.user_id=" + SessionManager.getInstance().getCurrentUser().id;
                matches.addAll(dao.queryJoin("reactionevent a, reaction b", "b.reactionevent_id=a._id AND " + criteria));
            }
            else
                return result;

            ArrayList matchList = new ArrayList(matches);
            // Uses natural ordering, so the events must be Comparable; the order decides where the
            // date headers fall.
            Collections.sort(matchList);

            result.addAll(addDateHeaders(matchList));
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.reportError(fragment.getActivity(), "Problem Indexing", "Unfortunately there was a problem indexing your diary.\n\nPlease try restarting the app.\n\nIf the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\n" + e.getMessage());
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return searchInBackground((SyncEntity[]) objects);
    }

    protected void showResults(final List events) {
        ProgressBar bar = (ProgressBar) fragment.rootView.findViewById(R.id.progressBar);
        bar.setVisibility(View.INVISIBLE);
        fragment.items = (ArrayList) events;

        if(events==null || events.isEmpty()) {
            if(fragment.adapter!=null)
                fragment.adapter.setItems(fragment.items);
            fragment.noResultsView.setVisibility(View.VISIBLE);
        }
        else {
            if(fragment.adapter!=null)
                fragment.adapter.setItems(fragment.items);
            fragment.noResultsView.setVisibility(View.GONE);
        }

        // Example: with 7 rows loaded, the first run stores 6 and posts a scroll to that row,
        // which runs after the adapter update.
        if(fragment.selectedPosition == -1) {
            fragment.selectedPosition = fragment.listView.getCount() - 1;
            fragment.listView.post(() -> scrollToTop());
        }
        else
            fragment.listView.setSelection(fragment.selectedPosition);

        fragment.updateFirstTimeHelp();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((List)result);
    }
}
