package onboarding;

import android.view.View;

/**
 * Request button: asks the server for a suggested username.
 */
class UsernameRetryListener implements View.OnClickListener {
    final UsernameFragment fragment;

    UsernameRetryListener(UsernameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.requestSuggestedName();
    }
}
