package app.symptoms;

import android.view.View;

/**
 * Hides the ingredient quantity dialog's help overlay when it is tapped.
 */
class HideFooterClickListener implements View.OnClickListener {
    final IngredientQuantityDialog owner;

    HideFooterClickListener(IngredientQuantityDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.helpView.setVisibility(View.GONE);
    }
}
