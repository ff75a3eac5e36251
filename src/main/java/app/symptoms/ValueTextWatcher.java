/*
 * Keeps the ingredient dialog's quantity in step with a text field and mirrors that quantity onto
 * the whole-number and fraction pickers.
 */
package app.symptoms;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Arrays;

class ValueTextWatcher implements TextWatcher {
    final IngredientQuantityDialog panel;
    final EditText input;
    ValueTextWatcher(IngredientQuantityDialog dialog, EditText text) {
        panel = dialog;
        input = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Commas become dots, so a value typed as 1,5 parses as 1.5.
        String value = this.input.getText().toString().replaceAll(",", ".");

        try {
            // Empty or unparseable text leaves the previous quantity unchanged.
            if(value != null && value.length() > 0) {
                panel.quantity = Float.parseFloat(value);
            }
        } catch (Exception e) {
            // Values that cannot be parsed are ignored
        }

        // A set ignoreChange flag is used up once: the quantity still updates, but the pickers are
        // left alone.
        if (panel.ignoreChange) {
            panel.ignoreChange = false;
            return;
        }

        // Update the value pickers
        if (panel.quantity <= 10.875f) {
            int whole = (int) panel.quantity;
            double dec = (double) panel.quantity - whole;

            int decIndex = Arrays.asList(IngredientQuantityDialog.fractionValues).indexOf(dec);
            panel.digitPicker.setValue(whole);
            panel.fractionPicker.setValue(decIndex);
        } else {
            panel.digitPicker.setValue(0);
            panel.fractionPicker.setValue(0);
        }
    }
}
