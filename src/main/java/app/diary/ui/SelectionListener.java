/*
 * Callback told of a chosen index or an entered name.
 */
package app.diary.ui;

public interface SelectionListener {
    void onSelected(int index);

    void onNamed(String str);
}
