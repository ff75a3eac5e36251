/*
 * Hides the search help view with INVISIBLE, which keeps its layout space, then posts focus and
 * keyboard display to run after this click has been handled.
 */
package app.screens2;

import android.view.View;

class HideAndFocusClickListener implements View.OnClickListener {
    final NewSearchFragment owner;

    HideAndFocusClickListener(NewSearchFragment f) {
        owner = f;
    }

    public void onClick(View v) {
        owner.helpView.setVisibility(View.INVISIBLE);
        owner.searchText.post(new FocusAndShowKeyboardTask(this));
    }
}
