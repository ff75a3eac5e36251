package app.screens2;

import android.content.DialogInterface;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

class ApplyDialogListener implements DialogInterface.OnClickListener {
    /** The ItemDetailFragment that owns this listener. */
    final ItemDetailFragment owner;

    /**
     * Constructs the ApplyDialogListener.
     * @param owner the ItemDetailFragment that owns this listener
     */
    ApplyDialogListener(ItemDetailFragment owner) {
        this.owner = owner;
    }

/**
 * Deletes first, then requests a sync, then navigates back, so the sync sees the deletion.
 */
public void onClick(DialogInterface dialog, int id) {

        owner.deleteItemCascade();

        // The parent fragment is optional; it is marked busy only when present.
        if(owner.parentFragment != null) {
            owner.parentFragment.setBusy(true);
        }

        MySymptomsApplication.getInstance().requestSync();

        MySymptomsActivity parent = (MySymptomsActivity) owner.getActivity();
        parent.handleBack();
    }
}
