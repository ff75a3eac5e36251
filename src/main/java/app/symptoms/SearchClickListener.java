package app.symptoms;

import android.view.View;

/**
 * Handles a click by calling refreshPremium on the owning diary page fragment; the clicked view is
 * ignored.
 */
class SearchClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;

    SearchClickListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.refreshPremium();
    }
}
