package app.screens2;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the search a moment after the user stops typing: each change cancels the search that is
 * still waiting and posts a new one (RefreshRunnable) on the fragment's handler.
 */
class SearchTextWatcher implements TextWatcher {
    final NewSearchFragment screen;

    SearchTextWatcher(NewSearchFragment screen) {
        this.screen = screen;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (screen.pendingRunnable != null) {
            screen.handler.removeCallbacks(screen.pendingRunnable);
        }
        screen.pendingRunnable = new RefreshRunnable(this);
        screen.handler.postDelayed(screen.pendingRunnable, 300);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
