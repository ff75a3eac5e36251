/*
 * Click listener that switches the ingredient dialog to weight measurement, leaves percentage mode
 * and refreshes the unit picker.
 */
package app.symptoms;

import android.view.View;

class WeightOptionClickListener implements View.OnClickListener {
    final IngredientQuantityDialog panel;
    WeightOptionClickListener(IngredientQuantityDialog dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.measureType = "weight";
        panel.isPercentage = false;
        panel.updateUnitPicker();
    }
}
