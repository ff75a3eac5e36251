/*
 * Makes the clicked view invisible, so it stops showing but still keeps its space in the layout.
 */
package app.symptoms;

import android.view.View;

class HideOnClickListener implements View.OnClickListener {

    EventFragment eventFragment;

    HideOnClickListener(EventFragment eventFragment) {
        this.eventFragment = eventFragment;
    }

    @Override
    public void onClick(View view) {
        view.setVisibility(View.INVISIBLE);

    }
}
