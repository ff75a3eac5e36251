/*
 * Routes taps on the About list by position. Rows 0 and 1 ask the fragment to load the terms or
 * privacy document from the server. Row 2 opens the bundled third-party notices page in a
 * WebFragment, and any other position does nothing.
 */
package app.screens;

import android.view.View;
import android.widget.AdapterView;

import com.teldanex.mysymptoms.MySymptomsActivity;

class AboutItemClickListener implements AdapterView.OnItemClickListener {
    AboutItemClickListener(AboutFragment aboutFragment) {
        this.fragment = aboutFragment;
    }

    final AboutFragment fragment;

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        MySymptomsActivity activity = (MySymptomsActivity) this.fragment.getActivity();
        if (i == 0) {
            this.fragment.loadPolicyDocument("terms");

        } else if (i == 1) {
            this.fragment.loadPolicyDocument("privacy");

        } else if (i == 2) {
            activity.showFragment(WebFragment.newInstance("Third Party Notices", "file:///android_asset/ThirdParty.htm", false), true);
        }
    }
}
