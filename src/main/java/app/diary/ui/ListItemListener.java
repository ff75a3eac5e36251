package app.diary.ui;

/**
 * Marks the screen that owns a ResultsAdapter's rows; the results list's own fragment, or none.
 */
public interface ListItemListener {
}
