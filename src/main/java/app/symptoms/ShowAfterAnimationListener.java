/*
 * Sets skipAds before startFlattening is called, so the flag is already true when flattening
 * begins on the diary page.
 */
package app.symptoms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

// Handles behaviour when animation is completed.
class ShowAfterAnimationListener extends AnimatorListenerAdapter {
    final DiaryPageFragment host;
    ShowAfterAnimationListener(DiaryPageFragment diaryPage) {
        host = diaryPage;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.skipAds = true;
        host.startFlattening();
    }
}
