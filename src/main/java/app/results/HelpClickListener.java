/*
 * Opens the user guide packaged in the app's assets, at its top-suspects anchor, in a
 * WebPageFragment shown by the hosting MySymptomsActivity.
 */
package app.results;

import android.view.View;

import app.screens.WebPageFragment;

import com.teldanex.mysymptoms.MySymptomsActivity;

class HelpClickListener implements View.OnClickListener {
    final LightResultSuspectsFragment owner;

    HelpClickListener(LightResultSuspectsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the suspects fragment to be hosted by MySymptomsActivity.
        MySymptomsActivity activity = (MySymptomsActivity)owner.getActivity();
        WebPageFragment f = WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#topsuspects",false);
        activity.showFragmentWithAnim(f,true, 2130771998, -1);
    }
}
