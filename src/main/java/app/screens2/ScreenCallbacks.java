/*
 * Callbacks a screen gives to dialogs it opens, for going back and for dismissal.
 */
package app.screens2;

public interface ScreenCallbacks {
    void navigateBack();
    void onDismissed();
}
