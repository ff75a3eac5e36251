/*
 * Click handler for the diary sharing screen's manage button that sends the user back by calling
 * the fragment's exitToMain.
 */
package app.screens;

import android.view.View;

class ManageButtonListener2 implements View.OnClickListener {
    final DiarySharingFragment fragment;

    ManageButtonListener2(DiarySharingFragment diarySharingFragment) {
        this.fragment = diarySharingFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.exitToMain();
    }
}
