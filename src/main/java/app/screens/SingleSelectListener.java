package app.screens;

import android.view.View;

/**
 * Marks the tapped view as selected, then clears the 1-month and 6-month offer views.
 */
class SingleSelectListener implements View.OnClickListener {

    final PurchaseSubscriptionFragment fragment;

    SingleSelectListener(PurchaseSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        view.setSelected(true);
        fragment.offer1m.setSelected(false);
        fragment.offer6m.setSelected(false);
    }
}
