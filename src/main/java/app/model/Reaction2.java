/*
 * Represents a timestamped reaction entry with notes and a value, and builds its sync JSON from
 * the reaction rows stored under its id. toJson creates its two DAOs on first use with the account
 * passed in, reads the rows and names each through its symptom type. It then picks a group: plain
 * symptoms go out as a list, while Bowel Movement, Energy or Sleep Quality go out as a single
 * value. The end time is the start plus a duration taken from the rows.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;

public class Reaction2 extends TimestampedEntity implements Serializable {

    public String notes;
    public long value;
    public Boolean enabled = true;
    /**
     * Transient and created only on the first toJson call, using the account given to that call.
     */
    private transient analysis.ReactionEventTypeDao symptomTypeDao;
    private transient analysis.ReactionDao reactionEventDao;

    public Reaction2() {
        super();
    }


    public Reaction2(long id, Date lastModified, int syncStatus, boolean deleted, String uuid,
                     Date timestamp, String notes, long value) {
        super();
        this.id = id;
        // A null uuid is replaced by a random one.
        if (uuid != null) {
            this.uuid = uuid;
        } else {
            this.uuid = UUID.randomUUID().toString();
        }
        this.timestamp = timestamp;
        // Notes longer than 1024 characters are truncated to their first 1024; null stays null.
        this.notes = (notes == null) ? null : notes.substring(0, Math.min(1024, notes.length()));
        this.value = value;
        this.lastModified = lastModified;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
    }

    /**
     * Returns null when uuid is null or empty; on JSONException it prints the trace and returns
     * the partly filled object.
     */
    public JSONObject toJson(Account account) {
        if (symptomTypeDao == null) {
            symptomTypeDao = new analysis.ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        }
        JSONObject item = null;
        if (reactionEventDao == null) {
            reactionEventDao = new analysis.ReactionDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        }
        if ((uuid != null) && (uuid.length() != 0)) {
            try {
                item = new JSONObject();
                item.accumulate("id", uuid);
                item.accumulate("lastModified", lastModified.getTime());
                item.accumulate("deleted", deleted);
                String where = "reactionevent_id=" + id;
                // Starting at 0 means that with no rows the end time equals the start time, the
                // type is Symptom and the symptoms array is empty.
                long duration = 0;
                int intensity = 0;
                ArrayList<Reaction> reactions = reactionEventDao.findWhere(where);
                Iterator<Reaction> iterator = reactions.iterator();
                String group = "Symptom";
                JSONArray symptoms = new JSONArray();
                while (iterator.hasNext()) {
                    Reaction reaction = iterator.next();
                    SymptomType symptomType = symptomTypeDao.getById(reaction.reactionEventTypeId);
                    // Rows whose type is missing or unnamed add nothing, not even their duration.
                    if ((symptomType == null) || (symptomType.name == null)) {
                        continue;
                    }
                    JSONObject chunk = new JSONObject();
                    chunk.accumulate("symptom", symptomType.name);
                    chunk.accumulate("intensity", reaction.intensity);
                    symptoms.put(chunk);
                    // Each kept row overwrites duration, so the last named row's duration is used.
                    duration = reaction.duration;
                    // When several rows carry one of these names, the last of them sets both group
                    // and intensity.
                    if (symptomType.name.equalsIgnoreCase("Bowel Movement") ||
                            symptomType.name.equalsIgnoreCase("Energy") ||
                            symptomType.name.equalsIgnoreCase("Sleep Quality")) {
                        group = symptomType.name;
                        intensity = reaction.intensity;
                    }
                }
                item.accumulate("type", group);
                item.accumulate("startTime", timestamp.getTime());
                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                calendar.setTime(timestamp);
                // Duration counts minutes: 90 adds 1 hour and 30 minutes, so a start of 08:00 ends
                // at 09:30.
                int hours = (int) (duration / 60);
                int minutes = (int) (duration % 60);
                calendar.add(Calendar.HOUR, hours);
                calendar.add(Calendar.MINUTE, minutes);
                long endTime = calendar.getTime().getTime();
                item.accumulate("endTime", endTime);
                // Grouped types send only the chosen row's intensity as value; every other type
                // sends the full symptoms array, built from all named rows.
                if (group.equalsIgnoreCase("Bowel Movement") ||
                        group.equalsIgnoreCase("Energy") ||
                        group.equalsIgnoreCase("Sleep Quality")) {
                    item.accumulate("value", intensity);
                } else {
                    item.accumulate("symptoms", symptoms);
                }
                item.accumulate("notes", notes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return item;
        } else {
            return null;
        }
    }

    /**
     * Two reactions match when timestamps are equal and notes are equal ignoring case; value, id
     * and uuid are not compared.
     */
    public boolean isSameAs(Reaction2 other) {
        if (other == null) {
            return false;
        }
        if (!other.timestamp.equals(this.timestamp)) {
            return false;
        }
        if (!other.notes.equalsIgnoreCase(this.notes)) {
            return false;
        }
        return true;
    }


}
