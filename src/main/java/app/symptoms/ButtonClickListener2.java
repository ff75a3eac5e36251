/*
 * Handles a tap on a unit-system button: the view must be a Button, whose label becomes the owning
 * IngredientQuantityDialog's measureSystem, then isPercentage is cleared and the unit picker
 * refreshed.
 */
package app.symptoms;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ButtonClickListener2 implements View.OnClickListener {
    final IngredientQuantityDialog owner;

    ButtonClickListener2(IngredientQuantityDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        TextView b = (Button) v;
        this.owner.measureSystem = b.getText().toString();
        this.owner.isPercentage = false;
        this.owner.updateUnitPicker();
    }
}
