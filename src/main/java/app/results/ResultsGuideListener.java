/*
 * On click, shows a User Guide web page fragment that loads the results anchor of the guide page
 * from the app's assets, through the activity's animated fragment transition.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.screens.WebPageFragment;

class ResultsGuideListener implements View.OnClickListener
    {
        final LightResultsFragment fragment;

        ResultsGuideListener(LightResultsFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v)
        {
            ((MySymptomsActivity) fragment.getActivity()).showFragmentWithAnim(WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#results", false), true, 2130771998, -1);
        }
    }
