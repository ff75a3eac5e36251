/*
 * Closes the quantity dialog and opens the report screen for the item being edited, passing its
 * uuid and the name found in the ingested item table.
 */
package app.symptoms;

import android.view.View;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.IngestedItemDao;
import app.model.FoodItem;

import app.screens2.ReportItemFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;

class ServingClickListener implements View.OnClickListener {

    QuantityDialogFragment quantityDialog;

    ServingClickListener(QuantityDialogFragment quantityDialog) {
        this.quantityDialog = quantityDialog;
    }

    @Override
    public void onClick(View view) {
        quantityDialog.dismiss();
        MySymptomsActivity activity = (MySymptomsActivity) quantityDialog.getActivity();
        // Lookup current item in database
        IngestedItemDao itemRepository = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        // The name comes from a fresh database lookup by the dialog's ingested item uuid, through
        // a DAO built on the shared encrypted database.
        FoodItem selectedItem = itemRepository.findByUuid(quantityDialog.ingestedUuid);
        activity.showFragment(ReportItemFragment.newInstance(quantityDialog.ingestedUuid, selectedItem.name), true);
    }
}
