/*
 * Routes a tap in the host's event-type list to a new-entry editor, chosen by the tap's position
 * relative to entries.size(), called n here. Positions 0 to n start an IngestedEvent, n + 1 a
 * symptom event and n + 4 a bowel movement. Positions n + 3, n + 5 and n + 6 open
 * SymptomEventFragment2 with no symptom name, "Energy" or "Sleep Quality", and n + 2 does nothing.
 * Each branch first rewrites host.date as its own day at the current hour and minute, with seconds
 * zeroed.
 */
package app.symptoms;

import android.widget.AdapterView;

import app.account.SessionManager;
import app.model.EventType;
import app.model.IngestedEvent;
import app.model.Reaction2;

import com.teldanex.mysymptoms.MySymptomsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import model.IconTextRow;

class EventListItemClickListener implements AdapterView.OnItemClickListener {
    final EventTypeFragment host;

    EventListItemClickListener(EventTypeFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        EventType eventType;
        // Positions 0 to entries.size() open an entry's event editor; position 12 opens
        // PeriodFragment instead.
        if (position - 1 < this.host.entries.size()) {
            IconTextRow iconTextRow = (IconTextRow) this.host.listView.getAdapter().getItem(position);
            eventType = (EventType) iconTextRow.data;

            // Moves the current clock time onto host.date's day; at a current time of 09:41:27,
            // the new date is that day at 09:41:00.
            Calendar now = Calendar.getInstance();

            GregorianCalendar startDate = (GregorianCalendar) Calendar.getInstance();
            startDate.setTime(this.host.date);

            now.set(startDate.get(GregorianCalendar.YEAR), startDate.get(GregorianCalendar.MONTH), startDate.get(GregorianCalendar.DAY_OF_MONTH));

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            this.host.date = now.getTime();

            IngestedEvent ev = new IngestedEvent(SessionManager.createUserRepository(), -1, new Date(), 0, false,
                    null, this.host.date, "", eventType.id, SessionManager.getInstance().getCurrentUser().id);
            MySymptomsActivity host = (MySymptomsActivity) this.host.getActivity();
            // Position 12 reaches this branch only when entries has at least 12 items, since the
            // branch covers positions up to n.
            if (position == 12)
                host.showFragment(PeriodFragment.newInstance(ev, null, EditMode3.CREATE), true);
            else
                host.showFragment(EventFragment.newInstance(ev, null, EntryMode.CREATE), true);
            return;
        }

        if (position - 1 == this.host.entries.size()) {
            Calendar now = Calendar.getInstance();

            GregorianCalendar startDate = (GregorianCalendar) Calendar.getInstance();
            startDate.setTime(this.host.date);

            now.set(startDate.get(GregorianCalendar.YEAR), startDate.get(GregorianCalendar.MONTH), startDate.get(GregorianCalendar.DAY_OF_MONTH));

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            this.host.date = now.getTime();
            Reaction2 ev = new Reaction2(-1, new Date(), 0, false, null, this.host.date, "", SessionManager.getInstance().getCurrentUser().id);

            ((MySymptomsActivity) this.host.getActivity()).showFragment(SymptomEventFragment.newInstance(ev, EditMode.CREATE), true);
            return;
        }

        // Position n + 4; with five entries, that is position 9.
        if (position-1 == this.host.entries.size()+3) {
            Calendar now = Calendar.getInstance();

            GregorianCalendar startDate = (GregorianCalendar) Calendar.getInstance();
            startDate.setTime(this.host.date);
            now.set(startDate.get(GregorianCalendar.YEAR), startDate.get(GregorianCalendar.MONTH), startDate.get(GregorianCalendar.DAY_OF_MONTH));

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            this.host.date = now.getTime();
            Reaction2 ev = new Reaction2(-1, new Date(), 0, false, null, this.host.date, "", SessionManager.getInstance().getCurrentUser().id);

            ((MySymptomsActivity) this.host.getActivity()).showFragment(BowelFragment.newInstance(ev), true);
            return;
        }

        // Covers positions n + 3 to n + 6. Position n + 4 never gets here, because the bowel
        // branch has already returned, and n + 3 leaves symptomName null. With five entries: 8 has
        // no name, 10 is Energy and 11 is Sleep Quality.
        if (position - 2 >= this.host.entries.size() + 1 && position - 2 <= this.host.entries.size() + 4) {
            Calendar now = Calendar.getInstance();

            GregorianCalendar startDate = (GregorianCalendar) Calendar.getInstance();
            startDate.setTime(this.host.date);
            now.set(startDate.get(GregorianCalendar.YEAR), startDate.get(GregorianCalendar.MONTH), startDate.get(GregorianCalendar.DAY_OF_MONTH));

            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);
            this.host.date = now.getTime();
            Reaction2 ev = new Reaction2(-1, new Date(), 0, false, null, this.host.date, "", SessionManager.getInstance().getCurrentUser().id);

            String symptomName = null;
            if (position - 2 == this.host.entries.size() + 3)
                symptomName = "Energy";
            else if (position - 2 == this.host.entries.size() + 4) {
                symptomName = "Sleep Quality";
                // Sleep is logged eight hours before the chosen time, after host.date has been
                // stored, so only the event moves: 07:15 becomes 23:15 on the day before.
                now.add(Calendar.HOUR, -8);
                ev.timestamp = now.getTime();
            }
            ((MySymptomsActivity) this.host.getActivity()).showFragment(SymptomEventFragment2.newInstance(ev, symptomName, EditMode.CREATE), true);
        }
    }
}
