/*
 * Represents a timestamped event with a type, notes and detail rows, and builds its sync JSON.
 * Each instance makes its DAOs from the shared encrypted database and its account. toJson creates
 * the event-type and detail DAOs on first use, then getItemsJson reads this event's detail rows
 * and resolves each to an entity uuid. For Exercise, Stress and Period types, toJson also derives
 * an end time from a duration on a detail row. hasMatchingItem compares items from getDetails'
 * join, plus child uuids from relatedDao.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;

public class IngestedEvent extends TimestampedEntity implements Serializable {

    /**
     * Row id of the event type; toJson turns it into a type name through eventTypeDao, and
     * isSameAs compares it.
     */
    public long eventTypeId;
    public int intensity = -1;
    public String notes;
    public Date syncedAt = null;
    public ArrayList details;
    public long groupId;
    /**
     * These DAOs are transient, so serialization writes none of them; initDaos rebuilds four of
     * them in the constructors, and toJson creates the other two on demand.
     */
    private transient analysis.IngestedToIngestedDao mappingDao;
    private transient analysis.IngestedItemDao eventDao;
    private transient analysis.IngestedEventTypeDao eventTypeDao;
    private transient analysis.IngestedEventDao foodDao;
    private transient analysis.FlattenedDao relatedDao;
    private transient analysis.IngestedDetailDao detailDao;
    /**
     * Not transient, so the account is serialized with the event; it is passed to each DAO
     * constructor here that accepts one.
     */
    private Account account;

    public IngestedEvent(Account account) {
        super();
        this.account = account;
        initDaos();
    }

    public IngestedEvent(Account account, long id, Date lastModified, int syncStatus, boolean deleted,
                         String uuid, Date eventTime, String notes, long eventTypeId, long groupId) {
        super();
        this.account = account;
        this.id = id;
        // A null uuid is replaced by a random one, so an event built here always has a uuid.
        if (uuid != null) {
            this.uuid = uuid;
        } else {
            this.uuid = UUID.randomUUID().toString();
        }
        this.lastModified = lastModified;
        this.timestamp = eventTime;
        // Notes are cut to at most 1024 characters: a 1500-character note keeps its first 1024, a
        // shorter one is kept whole, and null stays null.
        this.notes = (notes == null) ? null : notes.substring(0, Math.min(1024, notes.length()));
        this.eventTypeId = eventTypeId;
        this.groupId = groupId;
        this.syncStatus = syncStatus;
        this.deleted = deleted;
        initDaos();
    }

    private void initDaos() {
        mappingDao = new analysis.IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        eventDao = new analysis.IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        foodDao = new analysis.IngestedEventDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
        relatedDao = new analysis.FlattenedDao();
    }

    /**
     * Checks each item first by its own uuid, then by every child uuid relatedDao returns for it,
     * ignoring case; the first match returns true, so later items are not queried.
     */
    public boolean hasMatchingItem(FoodItem item) {
        ArrayList<FoodItem> items = getDetails();
        for (FoodItem i : items) {
            if (i.uuid.equalsIgnoreCase(item.uuid)) {
                return true;
            }
            ArrayList<String> uuids = relatedDao.findChildUuids(i.uuid);
            for (String uid : uuids) {
                if (uid.equalsIgnoreCase(item.uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * detailDao must already be set, which toJson does before calling this. Rows with itemId "-1"
     * or null are skipped, as are rows whose eventId finds no entity.
     */
    public JSONArray getItemsJson() throws JSONException {
        JSONArray array = new JSONArray();
        String where = "ingestedevent_id=" + id;
        ArrayList<IngestedDetail> details = detailDao.queryDetails(where);
        for (IngestedDetail detail : details) {
            if (detail.itemId != null && !detail.itemId.equalsIgnoreCase("-1")) {
                JSONObject item = new JSONObject();
                // The detail's eventId is a row id; it is resolved so the JSON carries the
                // entity's uuid instead.
                SyncEntity entity = foodDao.findById(detail.eventId);
                if (entity != null) {
                    item.accumulate("eventId", entity.uuid);
                    item.accumulate("itemId", detail.itemId);
                    // A quantity of -1 leaves both quantity and servingSizeId out of the item; any
                    // other value, zero included, sends both.
                    if (detail.quantity != -1) {
                        item.accumulate("quantity", detail.quantity);
                        item.accumulate("servingSizeId", detail.servingSizeId);
                    }
                    array.put(item);
                }
            }
        }
        return array;
    }

    /**
     * On JSONException the trace is printed and the object filled so far is returned rather than
     * null.
     */
    public JSONObject toJson() {
        JSONObject item = null;
        // eventTypeDao is neither set by initDaos nor serialized, so it is created here on the
        // first call and reused afterwards.
        if (eventTypeDao == null) {
            eventTypeDao = new analysis.IngestedEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase());
        }
        try {
            item = new JSONObject();
            item.accumulate("id", uuid);
            item.accumulate("deleted", deleted);
            // Both times are sent as epoch milliseconds, so lastModified and timestamp must be set
            // before this call.
            item.accumulate("lastModified", lastModified.getTime());
            item.accumulate("eventTime", timestamp.getTime());
            EventType type = eventTypeDao.getById(eventTypeId);
            item.accumulate("type", type.name);
            if (detailDao == null) {
                this.detailDao = new analysis.IngestedDetailDao(EncryptedDbAdapter.getInstance().getDatabase(), account);
            }
            item.accumulate("content", getItemsJson());
            item.accumulate("notes", notes);
            boolean hasEnd = false;
            Date endTime = null;
            // Only these three type names, ignoring case, get a computed end time and a stored
            // intensity; every other type sends intensity -1 and null for endTime.
            if (type.name.equalsIgnoreCase("Exercise") ||
                    type.name.equalsIgnoreCase("Stress") ||
                    type.name.equalsIgnoreCase("Period")) {
                String where = "ingestedevent_id=" + id;
                ArrayList<IngestedDetail> details = detailDao.queryDetails(where);
                hasEnd = true;
                int duration = 0;
                int intensity1 = -1;
                // Only rows without a real item qualify: a null itemId, the text "null", "-1" or
                // one fixed item id. Each qualifying row overwrites duration and intensity1, so
                // the last one wins; with none, duration is 0 and intensity -1.
                for (IngestedDetail detail : details) {
                    if ((detail.itemId == null) ||
                            detail.itemId.equalsIgnoreCase("ff09015d-0ea0-4345-99b9-5010fd326900") ||
                            detail.itemId.equalsIgnoreCase("null") ||
                            detail.itemId.equalsIgnoreCase("-1")) {
                        duration = detail.duration;
                        intensity1 = detail.intensity;
                    }
                }
                GregorianCalendar calendar = (GregorianCalendar) Calendar.getInstance();
                calendar.setTime(timestamp);
                // Duration counts minutes: 135 splits into 2 hours and 15 minutes, so an event at
                // 10:00 ends at 12:15; with no qualifying row endTime equals eventTime.
                int hours = duration / 60;
                int minutes = duration % 60;
                calendar.add(Calendar.HOUR, hours);
                calendar.add(Calendar.MINUTE, minutes);
                endTime = calendar.getTime();
                item.accumulate("intensity", intensity1);
            } else {
                item.accumulate("intensity", -1);
            }
            if (hasEnd) {
                item.accumulate("endTime", endTime.getTime());
            } else {
                item.accumulate("endTime", null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Joins ingested rows to this event's detail rows by uuid. The returned list holds
     * FoodItem objects.
     */
    public ArrayList getDetails() {
        //find all ingesteds joined to the details of this event
        String where = "a.uuid=b.ingesteduuid AND b.ingestedevent_id=" + id;
        String tables = "ingested a, ingesteddetail b";
        ArrayList<FoodItem> items = eventDao.findSortedByName(tables, where);
        return items;
    }

    /**
     * Two events match when timestamps are equal, notes are equal ignoring case and event type ids
     * match; id, uuid, group and details are not compared.
     */
    public boolean isSameAs(IngestedEvent other) {
        if (other == null) {
            return false;
        }
        if (!other.timestamp.equals(this.timestamp)) {
            return false;
        }
        if (!other.notes.equalsIgnoreCase(this.notes)) {
            return false;
        }
        if (other.eventTypeId == this.eventTypeId) {
            return true;
        }
        return false;
    }


}
