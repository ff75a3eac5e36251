/*
 * Kinds of picker and button actions delivered to DiaryView.handleAction.
 */
package app.diary.ui;

public enum PickerEvent {
    TIME_START,
    TIME_END,
    DATE_START,
    DATE_END,
    DURATION,
    AZ_PRESSED,
    CLOSE_PRESSED,
    ICON_PRESSED,
    TIME_PRESSED,
}
