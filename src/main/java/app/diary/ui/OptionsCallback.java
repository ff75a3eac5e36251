/*
 * Callback for showing a message string and toggling a busy state.
 */
package app.diary.ui;

public interface OptionsCallback {

    void showMessage(String str);
    void setBusy(boolean flag);
}
