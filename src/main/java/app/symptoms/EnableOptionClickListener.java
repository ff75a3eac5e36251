/*
 * Click listener that puts the ingredient quantity dialog into percentage mode and refreshes its
 * unit picker to match.
 */
package app.symptoms;

import android.view.View;

class EnableOptionClickListener implements View.OnClickListener {
    final IngredientQuantityDialog panel;
    EnableOptionClickListener(IngredientQuantityDialog dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.isPercentage = true;
        panel.updateUnitPicker();
    }
}
