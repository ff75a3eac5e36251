/*
 * Handles the already-a-member button on the first onboarding page by calling the page's
 * setAlreadyMember and then asking the host to leave onboarding.
 */
package onboarding;

import android.view.View;

// OnClickListener(Page1Fragment) - AlreadyButtonListener
class AlreadyButtonListener implements View.OnClickListener {
    final Page1Fragment fragment;
    AlreadyButtonListener(Page1Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setAlreadyMember();
        fragment.host.exitOnboarding();
    }
}
