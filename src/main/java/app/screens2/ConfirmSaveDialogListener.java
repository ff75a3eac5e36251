package app.screens2;

import android.content.DialogInterface;

import app.model.FoodItem;

class ConfirmSaveDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this confirm save listener. */
    final ItemDetailFragment host;

    /** The first FoodItem passed to replaceItem. */
    final FoodItem symptomDetails;

    /** The second FoodItem passed to replaceItem. */
    final FoodItem symptomDetailsAlt;

    /**
     * Constructs the ConfirmSaveDialogListener.
     * @param host the ItemDetailFragment that owns this listener
     * @param symptomDetails the first FoodItem for replaceItem
     * @param symptomDetailsAlt the second FoodItem for replaceItem
     */
    ConfirmSaveDialogListener(ItemDetailFragment host, FoodItem symptomDetails, FoodItem symptomDetailsAlt) {
        this.host = host;
        this.symptomDetails = symptomDetails;
        this.symptomDetailsAlt = symptomDetailsAlt;
    }

/**
 * Always replaces, with true, whether or not there is a parent event; SaveOrCancelDialogListener
 * passes false.
 */
public void onClick(DialogInterface dialog, int id) {

        host.replaceItem(symptomDetails, symptomDetailsAlt, true);

    }
}
