/*
 * On click, asks the hosting activity to show a web page fragment titled User Guide. The fragment
 * loads the result-detail anchor of the guide page bundled in the app's assets, using the
 * activity's animated fragment transition.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.screens.WebPageFragment;

class ResultDetailGuideListener implements View.OnClickListener
    {
        final ResultDetailFragment fragment;

        ResultDetailGuideListener(ResultDetailFragment fragment) { this.fragment = fragment; }

        @Override
        public void onClick(View v)
        {
            ((MySymptomsActivity) fragment.getActivity()).showFragmentWithAnim(WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#resultdetail", false), true, 2130771998, -1);
        }
    }
