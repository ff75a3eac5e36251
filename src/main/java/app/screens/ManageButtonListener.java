/*
 * Click listener that forwards each press to the subscription status screen's
 * openSubscriptionManager, which decides what to open or show.
 */
package app.screens;

import android.view.View;

class ManageButtonListener implements View.OnClickListener {
    final SubscriptionStatusFragment fragment;

    ManageButtonListener(SubscriptionStatusFragment subscriptionStatusFragment) {
        fragment = subscriptionStatusFragment;
    }

    @Override
    public void onClick(View v) {

        fragment.openSubscriptionManager();

    }
}
