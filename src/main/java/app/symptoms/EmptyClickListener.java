/*
 * Click listener for a quantity dialog whose onClick has no body, so clicks do nothing.
 */
package app.symptoms;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final IngredientQuantityDialog outer;

    EmptyClickListener(IngredientQuantityDialog outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
    }
}
