/*
 * Orders reminder JSON objects ascending by their timeOfDay value, for sorting in
 * RemindersFragment.
 */
package app.screens;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

class TimeOfDayComparator implements Comparator {
    final RemindersFragment fragment;

    TimeOfDayComparator(RemindersFragment remindersFragment) {
        this.fragment = remindersFragment;
    }

    public int compareTimeOfDay(JSONObject o1, JSONObject o2) {
        long t1 = 0;
        long t2 = 0;
        // Missing keys fall back to 0: if o1 lacks timeOfDay, both stay 0 and compare equal; if
        // only o2 lacks it, o2 sorts first.
        try {
            t1 = o1.getLong("timeOfDay");
            t2 = o2.getLong("timeOfDay");
        } catch (JSONException e) {
        }
        if (t1 < t2) {
            return -1;
        }
        if (t1 > t2) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareTimeOfDay((JSONObject) arg0, (JSONObject) arg1);
    }
}
