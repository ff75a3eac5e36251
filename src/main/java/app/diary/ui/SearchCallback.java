/*
 * Single-method callback that receives the search text entered.
 */
package app.diary.ui;

public interface SearchCallback {
    public void onSearch(String str);
}
