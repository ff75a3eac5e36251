/*
 * Handles taps in the quantity dialog's serving list: the first row opens manual entry, and any
 * other row becomes the selected serving.
 */
package app.symptoms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

class ItemSelectListener implements AdapterView.OnItemClickListener {

    QuantityDialogFragment quantityDialog;

    ItemSelectListener(QuantityDialogFragment quantityDialog) {
        this.quantityDialog = quantityDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if ( position == 0 ) {
            quantityDialog.showInputField();
            return;
        }
        // The row's uuid is stored as the selection and passed to the adapter as its filter, and
        // the list is then refreshed.
        String idUuid = ((TextView)view.findViewById(R.id.uuid)).getText().toString();
        quantityDialog.servingSizeUuid = idUuid;
        quantityDialog.sizeAdapter.setUuidFilter(quantityDialog.servingSizeUuid);
        quantityDialog.sizeAdapter.notifyDataSetChanged();
    }
}
