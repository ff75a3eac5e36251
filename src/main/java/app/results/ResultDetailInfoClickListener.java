/*
 * Opens the in-app user guide at its result detail section when the trend chart screen's info
 * button is tapped. It pushes a web page fragment through the hosting activity with an animated
 * transition.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.screens.WebPageFragment;

class ResultDetailInfoClickListener implements View.OnClickListener {

    final LightTrendChartFragment owner;

    ResultDetailInfoClickListener(LightTrendChartFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        WebPageFragment webPage = WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#resultdetail", false);
        ((MySymptomsActivity) owner.getActivity()).showFragmentWithAnim(webPage, true,
                2130771998, -1);
    }
}
