/*
 * Opens the in-app user guide at its results section when the info button on the analysis
 * configuration screen is tapped. It pushes a web page fragment through the hosting activity with
 * an animated transition.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.screens.WebPageFragment;

class ConfigInfoClickListener implements View.OnClickListener {
    final ConfigureAnalysisFragment owner;

    ConfigInfoClickListener(ConfigureAnalysisFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        WebPageFragment webPage = WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#results", false);
        ((MySymptomsActivity) owner.getActivity()).showFragmentWithAnim(webPage, true,
                2130771998, -1);
    }
}
