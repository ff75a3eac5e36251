package app.symptoms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.teldanex.mysymptoms.R;

// Handles animation end, switching components back to closed state.
class AnimationRestoreListener extends AnimatorListenerAdapter {
    final DiaryPageFragment host;

    // Whether the diary list is shown again when the animation ends.
    final boolean restoreVisibility;

    AnimationRestoreListener(DiaryPageFragment diaryPage, boolean visible) {
        host = diaryPage;
        restoreVisibility = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.skipAds = false;
        // Clearing the text and running an empty search resets the results before they are hidden.
        host.searchText.setText("");
        host.runSearch("");
        host.hideKeyboard(host.searchText);

        host.rootView.findViewById(R.id.search_background).setVisibility(View.GONE);
        host.searchResultsList.setVisibility(View.GONE);

        // When false, the diary list keeps whatever visibility it had before.
        if(restoreVisibility) {
            host.diaryList.setVisibility(View.VISIBLE);
        }

        host.searchStatusView.setVisibility(View.GONE);
    }
}
