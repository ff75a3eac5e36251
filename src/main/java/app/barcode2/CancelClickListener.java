/*
 * Cancel-button click handler that casts the fragment's host activity to MySymptomsActivity and
 * calls handleBack to navigate back.
 */
package app.barcode2;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

class CancelClickListener implements View.OnClickListener{

    final BarcodeScannerFragment fragment;

    CancelClickListener(BarcodeScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((MySymptomsActivity)fragment.getActivity()).handleBack();
    }
}
