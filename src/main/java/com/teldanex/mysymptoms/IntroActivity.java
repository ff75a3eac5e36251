package com.teldanex.mysymptoms;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The intro: Next shows its page about anonymous usernames, whose buttons close the intro with
 * the user's choice (isOptedIn: sign up, or log in to an existing account).
 */
public class IntroActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_intro_activity);
		findViewById(R.id.nextButton).setOnClickListener(new IntroNextClickListener(this));
	}

	/**
	 * Shows a page of the intro in place of the one before.
	 */
	public void showOverlay(Fragment page) {
		getSupportFragmentManager().beginTransaction().replace(R.id.introContainer, page).commit();
	}

	/**
	 * Leaves the intro for the screen that started it.
	 */
	public void closeIntro() {
		finish();
	}
}
