/*
 * Switches from the policy document to registration. A click sets the action bar title to
 * Register, enables the up arrow, and removes the PolicyDocFragment from the activity's fragment
 * manager in one transaction.
 */
package app.startup;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teldanex.mysymptoms.MySymptomsActivity;

class OpenRegisterClickListener implements View.OnClickListener {
    final PolicyDocFragment screen;

    OpenRegisterClickListener(PolicyDocFragment policyDocFragment) {
        this.screen = policyDocFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ((AppCompatActivity) this.screen.getActivity()).getSupportActionBar().setTitle("Register");
        ((MySymptomsActivity) this.screen.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentTransaction transaction = this.screen.activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this.screen);
        // commit schedules the removal on the main thread rather than running it immediately.
        transaction.commit();
    }
}
