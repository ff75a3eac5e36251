package app.diary.ui;

/**
 * Saves and checks diary notes keyed by a time string.
 */
public interface DiaryStore {
    public void saveEntry(String timeString, String notes);
    public boolean hasEntry(String timeString);
}
