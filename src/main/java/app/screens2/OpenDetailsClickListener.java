package app.screens2;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.barcode2.BarcodeScannerFragment;

class OpenDetailsClickListener implements View.OnClickListener {
    /** The NewSearchFragment that owns this listener. */
    final NewSearchFragment owner;

    /**
     * Constructs the OpenDetailsClickListener.
     * @param owner the NewSearchFragment that owns this listener
     */
    OpenDetailsClickListener(NewSearchFragment owner) {
        this.owner = owner;
    }

/**
 * Opens the barcode scanner with the search fragment as its owner. This uses the owner's activity
 * field rather than getActivity().
 */
public void onClick(View v) {
        BarcodeScannerFragment newF = BarcodeScannerFragment.newInstance(owner);

        MySymptomsActivity parent = (MySymptomsActivity) owner.activity;

        parent.showFragment(newF, true);
    }
}
