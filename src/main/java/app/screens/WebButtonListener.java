package app.screens;

import android.view.View;

import com.teldanex.mysymptoms.MySymptomsActivity;

/**
 * The Quick Start's web button (shown for variant 1 only): restores the chrome and opens the FAQs
 * page, the app's web help.
 */
class WebButtonListener implements View.OnClickListener {

    final IntroFragment screen;

    WebButtonListener(IntroFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.showChrome();
        ((MySymptomsActivity) screen.getActivity()).showFragment(WebFragment.newInstance("FAQs", "https://diaryapp.example/faqs", false), true);
    }
}
