package app.model;

/**
 * One symptom rating of a symptom event: a row of the reaction table.
 */
public class Reaction {

    public long id = -1;
    /** Minutes. */
    public long duration;
    public int intensity;
    public long reactionEventId;
    public long reactionEventTypeId;
    public long userId;

    public Reaction() {
    }

    public Reaction(long id, long duration, int intensity, long reactionEventId, long reactionEventTypeId, long userId) {
        this.id = id;
        this.duration = duration;
        this.intensity = intensity;
        this.reactionEventId = reactionEventId;
        this.reactionEventTypeId = reactionEventTypeId;
        this.userId = userId;
    }
}
