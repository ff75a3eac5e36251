/*
 * On click, passes the fragment's current context to ReviewFragment.sendFeedbackEmail so the
 * feedback e-mail is sent.
 */
package app.screens;

import android.view.View;

class ViewOnClickListener implements View.OnClickListener {
    ViewOnClickListener(ReviewFragment reviewFragment) {
        this.fragment = reviewFragment;
    }

    final ReviewFragment fragment;

    @Override
    public void onClick(View view) {
        // The fragment's getContext() value goes to sendFeedbackEmail unchecked.
        fragment.sendFeedbackEmail(fragment.getContext());
    }
}
