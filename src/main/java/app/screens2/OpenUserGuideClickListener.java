/*
 * Info button handler for the category list: shows a web page fragment titled User Guide, loaded
 * from the app's bundled assets at its organizer anchor, using the activity's animated fragment
 * transition.
 */
package app.screens2;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

import app.screens.WebPageFragment;

class OpenUserGuideClickListener implements View.OnClickListener {
    final CategoryListFragment owner;

    OpenUserGuideClickListener(CategoryListFragment f) {
        owner = f;
    }

    public void onClick(View v) {
        ((MySymptomsActivity)owner.getActivity()).showFragmentWithAnim(
                WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#organizer", false),
                true,
                2130771998, -1);    }
}
