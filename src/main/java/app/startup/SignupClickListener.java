/*
 * Handles the register button on AnonymousInfoFragment: it sets MySymptomsApplication.isOptedIn to
 * true, the opposite of LoginClickListener, then asks IntroActivity to close the intro.
 */
package app.startup;

import android.view.View;

import com.teldanex.mysymptoms.IntroActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

class SignupClickListener implements View.OnClickListener {
    final AnonymousInfoFragment screen;

    SignupClickListener(AnonymousInfoFragment anonymousInfoFragment) {
        this.screen = anonymousInfoFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MySymptomsApplication.isOptedIn = true;
        ((IntroActivity) this.screen.getActivity()).closeIntro();
    }
}
