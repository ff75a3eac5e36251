package app.startup;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.k2_2;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * Leaves the policy screen for registration. The "Register" title is set before the policy
 * fragment itself goes into the transaction.
 */
class OpenRegisterClickListener implements View.OnClickListener {
    final PolicyDocFragment screen;

    OpenRegisterClickListener(PolicyDocFragment policyDocFragment) {
        this.screen = policyDocFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ((AppCompatActivity) this.screen.d0()).h0().A("Register");
        ((MySymptomsActivity) this.screen.d0()).h0().u(true);
        k2_2 transaction = this.screen.activity.U().o();
        transaction.q(this.screen);
        transaction.i();
    }
}
