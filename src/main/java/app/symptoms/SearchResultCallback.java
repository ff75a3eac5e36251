/*
 * Handles the end of a search and returns the diary page to its search input state. It cancels the
 * pending handler task, hides the status view, shows and focuses the search view with the keyboard
 * up, and reports any error in a dialog.
 */
package app.symptoms;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.analysis.SearchCallback;
import app.ui.dialogs.DialogUtils;

import java.util.Optional;

class SearchResultCallback implements SearchCallback {
    final DiaryPageFragment host;
    final Handler handler;
    final Runnable task;
    final Activity activity;
    SearchResultCallback(DiaryPageFragment diaryPage,
                         Handler aHandler,
                         Runnable runnable,
                         Activity anActivity) {
        host = diaryPage;
        handler = aHandler;
        task = runnable;
        activity = anActivity;
    }

    @Override
    public void onSearchResult(Optional exception) {
        // Removing the task first stops the posted runnable from running after the search has
        // finished.
        handler.removeCallbacks(task);

        host.searchStatusView.setVisibility(View.GONE);
        host.searchView.setVisibility(View.VISIBLE);
        host.searchText.requestFocus();
        host.focusAndShowKeyboard(host.searchText);

        // The Optional's value must be an Exception. Its message is appended to the error details
        // shown to the user.
        exception.ifPresent(presentException -> showSearchError(activity, (Exception) presentException));
    }

    private static void showSearchError(Activity activity, Exception e) {
        DialogUtils.reportError(activity,
                "Search error",
                "Sorry - something went wrong.\n\nIf this keeps happening, please report it by tapping support below.",
                "\n\nAPP EXCEPTION:\n\n" + e.getMessage());
    }
}
