/*
 * Click listener that takes the clicked button's label as the dialog's measurement system, leaves
 * percentage mode and refreshes the unit picker. The clicked view must be a Button.
 */
package app.symptoms;

import android.view.View;
import android.widget.Button;

class SelectionClickListener implements View.OnClickListener {
    final IngredientQuantityDialog panel;
    SelectionClickListener(IngredientQuantityDialog dialog) {
        panel = dialog;
    }

    @Override
    public void onClick(View view) {
        Button clickedButton = (Button) view;
        String sizeText = clickedButton.getText().toString();
        this.panel.measureSystem = sizeText;
        panel.isPercentage = false;
        panel.updateUnitPicker();
    }
}
