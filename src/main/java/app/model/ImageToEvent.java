package app.model;

/**
 * A photo attached to an event: a row of imagetoevent.
 */
public class ImageToEvent {

    public long id = -1;
    public int position;
    public long timestamp;
    public String imageName;
    public long ingestedEventId;
    public long reactionEventId;

    public ImageToEvent(long id, int position, long timestamp, String imageName, long ingestedEventId, long reactionEventId) {
        this.id = id;
        this.position = position;
        this.timestamp = timestamp;
        this.imageName = imageName;
        this.ingestedEventId = ingestedEventId;
        this.reactionEventId = reactionEventId;
    }
}
