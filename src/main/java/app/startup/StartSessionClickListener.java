/*
 * On click, marks the user as opted in and removes the fragment passed to the constructor, which
 * need not be the AnonymousNameFragment the listener was built with. It then has the activity
 * reset its overlay fragments.
 */
package app.startup;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

import app.ui.dialogs.BaseFragment;

class StartSessionClickListener implements View.OnClickListener {
    final AnonymousNameFragment screen;
    final BaseFragment fragment;

    StartSessionClickListener(AnonymousNameFragment anonymousNameFragment, BaseFragment fragment) {
        this.screen = anonymousNameFragment;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MySymptomsApplication.isOptedIn = true;
        FragmentTransaction transaction = ((MySymptomsActivity) this.screen.getActivity()).getSupportFragmentManager().beginTransaction();
        transaction.remove(this.fragment);
        // The removal is committed before resetOverlayFragments is called, though commit only
        // schedules it to run on the main thread.
        transaction.commit();
        ((MySymptomsActivity) this.screen.getActivity()).resetOverlayFragments();
    }
}
