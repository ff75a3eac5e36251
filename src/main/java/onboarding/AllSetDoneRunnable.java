/*
 * Runs on the UI thread once the background account setup succeeds. It tells the session it is
 * ready, hides the progress indicator, plays the image animation and shows the done title, then
 * posts a move to the next page two seconds later.
 */
package onboarding;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.view.View;

import app.account.SessionManager;

/**
 * Change UI into the final mode.
 */
class AllSetDoneRunnable implements Runnable {
    final RegisterAccountRunnable outer;

    AllSetDoneRunnable(RegisterAccountRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        SessionManager s = SessionManager.getInstance();
        s.notifyReady();

        // Show completed status
        outer.outer.progressIndicator.setVisibility(View.INVISIBLE);

        // The cast needs the image view to hold an Animatable drawable; any other drawable throws
        // ClassCastException here.
        Animatable anim = (Animatable) outer.outer.imageView.getDrawable();
        anim.start();

        outer.outer.titleText.setText("All done!");
        outer.outer.messageText.setText("");

        // And after a delay carry on next
        new Handler().postDelayed(new DelayedNavigateRunnable(this), 2000L);
    }
}
