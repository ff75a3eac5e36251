package app.model;

import java.io.Serializable;

/**
 * A kind of diary entry (Food, Drink, Medication, Stress ...): a row of ingestedeventtype.
 */
public class EventType implements Serializable {

    public long id = -1;
    public String uuid;
    public String name;
    public int position;
    public long userId;
    public long languagesId;
    public long createdAt;
    public long updatedAt;

    public EventType() {
    }

    public EventType(long id, String name, int position, long userId, long languagesId, String uuid) {
        this.id = id;
        this.name = name;
        this.position = position;
        this.userId = userId;
        this.languagesId = languagesId;
        this.uuid = uuid;
    }
}
