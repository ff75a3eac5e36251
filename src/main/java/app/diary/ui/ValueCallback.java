/*
 * Callback that receives a result object together with its text.
 */
package app.diary.ui;

public interface ValueCallback {
    public void onResult(Object data, String text);
}
