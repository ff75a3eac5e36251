/*
 * Next-button listener for UsernameFragment; each tap runs submitUsername, which validates the
 * field and only then moves on.
 */
package onboarding;

import android.view.View;

class UsernameNextListener implements View.OnClickListener {
    final UsernameFragment fragment;

    UsernameNextListener(UsernameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitUsername();
    }
}
