/*
 * Opens the bundled user guide in a WebPageFragment, shown through
 * MySymptomsActivity.showFragmentWithAnim with the open_main animation.
 */
package app.results;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import app.screens.WebPageFragment;

class UserGuideClickListener implements View.OnClickListener
{
    final ConfigureDateRangeFragment cf;

    UserGuideClickListener(final ConfigureDateRangeFragment configureDateRangeFragment)
    {
        cf = configureDateRangeFragment;
    }

    @Override
    public void onClick(final View v)
    {
        final MySymptomsActivity activity = (MySymptomsActivity) cf.getActivity();
        // The page is loaded from the app's asset folder and jumps straight to its #results
        // anchor.
        activity.showFragmentWithAnim(
                WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#results", false), true,
                R.anim.open_main, -1);
    }
}
