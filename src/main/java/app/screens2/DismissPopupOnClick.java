/*
 * Closes the search screen's detail popup, checking isShowing first so that a click when the popup
 * is already closed does nothing.
 */
package app.screens2;

import android.view.View;

class DismissPopupOnClick implements View.OnClickListener {
    final NewSearchFragment owner;

    DismissPopupOnClick(NewSearchFragment f) {
        owner = f;
    }

    public void onClick(View v) {
        if (owner.detailPopup.isShowing())
            owner.detailPopup.dismiss();
    }
}
