package app.screens2;

import android.content.DialogInterface;

import app.model.FoodItem;

class SaveOrCancelDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this dialog listener. */
    final ItemDetailFragment host;

    /** The first FoodItem passed to replaceItem. */
    final FoodItem symptomDetails;

    /** The second FoodItem passed to replaceItem. */
    final FoodItem symptomDetailsAlt;

    /**
     * Constructs the SaveOrCancelDialogListener.
     * @param host the ItemDetailFragment that owns this listener
     * @param symptomDetails the first FoodItem for replaceItem
     * @param symptomDetailsAlt the second FoodItem for replaceItem
     */
    SaveOrCancelDialogListener(ItemDetailFragment host, FoodItem symptomDetails, FoodItem symptomDetailsAlt) {
         this.host = host;
          this.symptomDetails = symptomDetails;
          this.symptomDetailsAlt = symptomDetailsAlt;
      }

/**
 * With a parent event the items are replaced with false; without one the dialog closes and the
 * save flow continues.
 */
public void onClick(DialogInterface dialog, int id) {

        if (host.parentEvent != null) {
            host.replaceItem(symptomDetails, symptomDetailsAlt, false);
        } else {
            dialog.cancel();
            host.navigateAfterSave();
        }
    }
}
