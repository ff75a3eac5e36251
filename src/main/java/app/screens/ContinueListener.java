/*
 * On click, shows the intro screen's chrome again, then asks the hosting MySymptomsActivity to
 * handle a back navigation to the previous screen.
 */
package app.screens;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

class ContinueListener implements View.OnClickListener {

    final IntroFragment screen;

    ContinueListener(IntroFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {

        screen.showChrome();

        // go back to the previous screen.
        ((MySymptomsActivity) screen.getActivity()).handleBack();
    }

}
