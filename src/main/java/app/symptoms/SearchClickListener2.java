package app.symptoms;

import android.view.View;

/**
 * Handles a click by calling checkPremium on the owning diary page fragment; the clicked view is
 * ignored.
 */
class SearchClickListener2 implements View.OnClickListener {
    final DiaryPageFragment owner;

    SearchClickListener2(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.checkPremium();
    }
}
