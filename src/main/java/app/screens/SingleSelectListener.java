package app.screens;

import android.view.View;

/**
 * Marks the tapped view as selected, then clears the second and third offer views.
 */
class SingleSelectListener implements View.OnClickListener {

    final PurchaseSubscriptionFragment fragment;

    SingleSelectListener(PurchaseSubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        view.setSelected(true);
        fragment.secondOfferView.setSelected(false);
        fragment.thirdOfferView.setSelected(false);
    }
}
