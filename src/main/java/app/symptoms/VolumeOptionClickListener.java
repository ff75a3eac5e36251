/*
 * Click listener that switches the ingredient dialog to volume measurement, leaves percentage mode
 * and refreshes the unit picker.
 */
package app.symptoms;

import android.view.View;

class VolumeOptionClickListener implements View.OnClickListener {
    final IngredientQuantityDialog panel;
    VolumeOptionClickListener(IngredientQuantityDialog dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        panel.measureType = "volume";
        panel.isPercentage = false;
        panel.updateUnitPicker();
    }
}
