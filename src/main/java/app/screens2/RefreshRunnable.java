/*
 * Runnable that asks the text watcher's screen to search again if its text changed.
 */
package app.screens2;

class RefreshRunnable implements Runnable {
    final SearchTextWatcher owner;

    RefreshRunnable(SearchTextWatcher owner) {
        this.owner=owner;
    }

    public void run() {
        owner.screen.searchIfTextChanged();
    }
}
