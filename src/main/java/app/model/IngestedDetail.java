package app.model;

/**
 * One item logged in an ingested event: a row of the ingesteddetail table.
 */
public class IngestedDetail {

    public long id = -1;
    /** Minutes. */
    public int duration;
    public int intensity;
    public float quantity;
    /** The uuid of the logged item; "-1" for the entry that carries the event's intensity. */
    public String itemId;
    public long eventId;
    public String servingSizeId;

    public IngestedDetail() {
    }

    public IngestedDetail(long id, int duration, int intensity, float quantity, String itemId, long eventId, String servingSizeId) {
        this.id = id;
        this.duration = duration;
        this.intensity = intensity;
        this.quantity = quantity;
        this.itemId = itemId;
        this.eventId = eventId;
        this.servingSizeId = servingSizeId;
    }
}
