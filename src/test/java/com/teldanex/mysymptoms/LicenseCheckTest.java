package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J54: the licence check here is always refused; the denial dialog closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	@Test
	public void refusedCheckShowsDenialDialogThatClosesTheScreen() {
		LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		TextView status = activity.findViewById(R.id.statusText);
		assertEquals(activity.getString(R.string.dont_allow), status.getText().toString());
		assertTrue(LicenseCheckActivity.checkFailed);
		assertFalse(LicenseCheckActivity.checkInProgress);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.license_denied_body), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
