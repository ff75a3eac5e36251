/*
 * Clears the diary page's search field, both through its Editable and by setting empty text, then
 * reruns the search with "".
 */
package app.symptoms;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final DiaryPageFragment owner;

    ClearTextClickListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public void onClick(View view) {
        owner.searchText.getText().clear();
        owner.searchText.setText("");
        owner.runSearch("");
    }
}
