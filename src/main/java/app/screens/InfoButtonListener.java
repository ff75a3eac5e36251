/*
 * Opens the bundled user guide at its More-screen anchor in a WebPageFragment with the progress
 * bar hidden, shown through the host activity with a fade-in animation. The host must be a
 * MySymptomsActivity or the cast throws.
 */
package app.screens;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

class InfoButtonListener implements View.OnClickListener {
    final MoreFragment fragment;

    InfoButtonListener(MoreFragment fragment) {
        super();
        this.fragment=fragment;
    }

    @Override
    public void onClick(View view){
        ((MySymptomsActivity) fragment.getActivity()).showFragmentWithAnim(WebPageFragment.newInstance("User Guide", "file:///android_asset/UserGuide.htm#more", false), true, R.anim.fade_in, -1);
    }
}
