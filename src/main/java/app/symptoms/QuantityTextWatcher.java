/*
 * Keeps the dialog's quantity and its two pickers in step with the quantity text. Each edit is
 * parsed into owner.quantity; then, unless suppressChange shows the edit came from the pickers,
 * the whole and eighth parts are pushed back into them. When the flag is set it is consumed
 * instead.
 */
package app.symptoms;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Arrays;

class QuantityTextWatcher implements TextWatcher {
    final QuantityDialogFragment owner;

    QuantityTextWatcher(QuantityDialogFragment quantityDialogFragment) {
        owner = quantityDialogFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String amount = owner.quantityText.getText().toString().replaceAll(",", ".");
        // Empty text means zero; text that does not parse leaves the previous quantity unchanged.
        if(amount == null || amount.length() <= 0)
            owner.quantity = 0F;
        else {
            try {
                owner.quantity = Float.parseFloat(amount);
            } catch(Exception e) {

            }
        }
        if(owner.suppressChange.booleanValue()){
            owner.suppressChange = Boolean.FALSE;
        }else {
            // Values above 10.875 cannot be shown, so both pickers go to "-". Example: 4.75 sets
            // digit 4 and fraction index 6 ("3/4").
            if(owner.quantity <= 10.875F){
                int whole = (int) owner.quantity;
                double part = (double) owner.quantity - whole;
                int one = Arrays.asList(QuantityDialogFragment.fractionValues).indexOf(part);
                owner.digitPicker.setValue(whole);
                owner.fractionPicker.setValue(one);
            }
            else
            {
                owner.digitPicker.setValue(0);
                owner.fractionPicker.setValue(0);
            }
        }

    }
}
