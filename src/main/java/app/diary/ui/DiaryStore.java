package app.diary.ui;

/**
 * A screen that the item editor tells about its items: an item replaced by a new one, and an
 * item saved (by uuid).
 */
public interface DiaryStore {
    public void onReplaced(String oldUuid, String newUuid);
    public boolean hasEntry(String uuid);
}
