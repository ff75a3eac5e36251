package app.model;

/**
 * A string key paired with a long timestamp.
 */
public class TimedKey {
    public String key;
    public long timestamp;
}
