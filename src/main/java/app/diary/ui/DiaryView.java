/*
 * Callbacks a diary screen supplies for validation, date state, page switching, picker actions,
 * title, times and entry removal.
 */
package app.diary.ui;

public interface DiaryView {
    public boolean isValid(String type);
    public boolean isDateSet(String type);

    public void showPage(int pageIndex);

    public void handleAction(PickerEvent action);
    public void setTitle2(String title);
    public void setTimes(String startTime, String endTime);
    public void removeEntry(String timeString);
}
