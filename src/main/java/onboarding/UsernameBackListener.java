/*
 * Back-button listener for UsernameFragment; each tap asks the fragment's host for the previous
 * page.
 */
package onboarding;

import android.view.View;

/**
 * Goes back to the previous step.
 */
class UsernameBackListener implements View.OnClickListener {
    final UsernameFragment fragment;

    UsernameBackListener(UsernameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.host.previousPage();
    }
}
