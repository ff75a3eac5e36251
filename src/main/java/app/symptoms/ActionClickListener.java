/*
 * Turns any click on the attached view into a call to updateSearchView on the owning diary page
 * fragment.
 */
package app.symptoms;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;

    ActionClickListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.updateSearchView();
    }
}
