/*
 * On an editor action from the search field, hides the soft keyboard only when the action id is 3
 * (EditorInfo.IME_ACTION_SEARCH), using flag 2 (HIDE_NOT_ALWAYS); it returns false every time, so
 * default handling still runs.
 */
package app.symptoms;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardEditorListener implements TextView.OnEditorActionListener {
    final DiaryPageFragment owner;

    HideKeyboardEditorListener(DiaryPageFragment diaryPageFragment) {
        owner = diaryPageFragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == 3) {
            ((InputMethodManager) owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(owner.searchText.getWindowToken(), 2);
        }
        return false;
    }
}
