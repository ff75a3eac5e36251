/*
 * Forwards a click to LightResultSuspectsFragment.openUpgrade and holds no state except its owner.
 */
package app.results;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final LightResultSuspectsFragment owner;

    RefreshClickListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.openUpgrade();
    }
}
