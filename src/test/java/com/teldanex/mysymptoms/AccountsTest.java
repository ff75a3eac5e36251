package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cloudstub.CloudStub;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up and accounts, from the launcher as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/** J01: a new install starts on the main screen, showing onboarding's first page. */
	@Test
	public void newInstallShowsOnboarding() {
		Activity screen = AppDriver.launch();
		assertEquals(MySymptomsActivity.class, screen.getClass());
		assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(screen.getWindow().getDecorView()).contains("I already have an account"), 5000));
	}

	/** J05, J06: a new user goes through onboarding and registers; the account is on the cloud and in a local database. */
	@Test
	public void newUserRegisters() throws Exception {
		CloudStub cloud = cloud();
		MySymptomsApplication.syncUrl = cloud.url();
		MySymptomsApplication.baseUrl = cloud.url();
		MySymptomsActivity main = (MySymptomsActivity) AppDriver.launch();
		register(main, "greentea42", "Secret12", "tea@example.org");
		assertTrue(new File(main.getDatabasePath("greentea42_data.db").getPath()).exists());
		assertEquals("greentea42", app.account.SessionManager.getInstance().getCurrentUser().username);
	}

	private static CloudStub cloud;

	/** One server for the class: the app's token caches outlive a test, as in one process. */
	static synchronized CloudStub cloud() throws Exception {
		if (cloud == null) {
			cloud = new CloudStub(0, policies());
		}
		return cloud;
	}

	static File policies() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("policies").toFile();
		java.nio.file.Files.write(new File(dir, "terms_1.html").toPath(), "<p>Terms</p>".getBytes());
		java.nio.file.Files.write(new File(dir, "privacy_1.html").toPath(), "<p>Privacy</p>".getBytes());
		return dir;
	}

	/** The onboarding page on screen. */
	static View page(MySymptomsActivity main) {
		Fragment onboarding = main.getSupportFragmentManager().findFragmentById(R.id.overlay);
		ViewPager2 pager = onboarding.getView().findViewById(R.id.viewPager2);
		return onboarding.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem()).getView();
	}

	static void click(MySymptomsActivity main, int id) {
		page(main).findViewById(id).performClick();
		AppDriver.idleUntil(() -> false, 200);
	}

	static String status(MySymptomsActivity main, int id) {
		return ((TextView) page(main).findViewById(id)).getText().toString();
	}

	static void type(MySymptomsActivity main, int id, String text) {
		((EditText) page(main).findViewById(id)).setText(text);
	}

	/** Onboarding from its first page to the end of registration. */
	static void register(MySymptomsActivity main, String username, String password, String email) {
		for (int i = 0; i < 7; i++) {
			click(main, R.id.nextButton);
		}
		((CheckBox) page(main).findViewById(R.id.termsCheckBox)).setChecked(true);
		click(main, R.id.nextButton);
		type(main, R.id.usernameEditText, username);
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvStatus).equals("Username available."), 10000));
		click(main, R.id.nextButton);
		type(main, R.id.passwordEditText, password);
		type(main, R.id.confirmEditText, password);
		click(main, R.id.nextButton);
		type(main, R.id.emailEditText, email);
		click(main, R.id.nextButton);
		assertTrue(AppDriver.idleUntil(() -> status(main, R.id.tvTitle).equals("All done!"), 20000));
	}

}
