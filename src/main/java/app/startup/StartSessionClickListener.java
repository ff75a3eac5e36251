package app.startup;

import android.view.View;

import androidx.fragment.app.k2_2;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

import app.ui.dialogs.BaseFragment;

class StartSessionClickListener implements View.OnClickListener {
    final AnonymousNameFragment screen;
    /**
     * The fragment taken out of the transaction; it may differ from screen, which only supplies
     * the activity.
     */
    final BaseFragment fragment;

    StartSessionClickListener(AnonymousNameFragment anonymousNameFragment, BaseFragment fragment) {
        this.screen = anonymousNameFragment;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Opts in before removing the fragment and resetting overlays, so both steps see the new
        // flag.
        MySymptomsApplication.isOptedIn = true;
        k2_2 transaction = ((MySymptomsActivity) this.screen.d0()).U().o();
        transaction.q(this.fragment);
        transaction.i();
        ((MySymptomsActivity) this.screen.d0()).resetOverlayFragments();
    }
}
