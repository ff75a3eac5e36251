/*
 * Handles the login button on AnonymousInfoFragment: it clears MySymptomsApplication.isOptedIn,
 * which LoginFragment.onResume reads, and then asks the hosting IntroActivity to close the intro.
 */
package app.startup;

import android.view.View;

import com.teldanex.mysymptoms.IntroActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

class LoginClickListener implements View.OnClickListener {
    final AnonymousInfoFragment screen;

    LoginClickListener(AnonymousInfoFragment anonymousInfoFragment) {
        this.screen = anonymousInfoFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MySymptomsApplication.isOptedIn = false;
        ((IntroActivity) this.screen.getActivity()).closeIntro();
    }
}
