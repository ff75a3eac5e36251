package com.teldanex.mysymptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.DatabaseManager;
import app.EncryptedDbAdapter;
import report.PrefsUserStore;

/**
 * Restores a diary backup file handed to the app (a legacy "data" database, as the support email
 * carries it). After two confirmations the file replaces the legacy database and the update step
 * is set back, so that the splash screen's migration imports it into the users' diaries.
 */
public class RestoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
				.setTitle("Restore backup")
				.setMessage("Restore your diary from this backup file?")
				.setCancelable(false)
				.setPositiveButton("Restore", new RestoreStartClickListener(this))
				.setNegativeButton("Cancel", new RestoreCancelAndRetryListener(this))
				.show();
	}

	/**
	 * Asks once more, since the backup replaces the diary on this device.
	 */
	void confirmRestore() {
		new AlertDialog.Builder(this)
				.setTitle("Restore backup")
				.setMessage("The data in the app will be replaced by the data in the backup. Continue?")
				.setCancelable(false)
				.setPositiveButton("Continue", new RestoreFinishClickListener(this))
				.setNegativeButton("Cancel", new RestoreConfirmClickListener(this))
				.show();
	}

	/**
	 * Copies the backup over the legacy database and restarts at the splash screen; a failure
	 * offers to try again.
	 */
	void restoreFromIntent() {
		Uri uri = getIntent().getData();
		try {
			EncryptedDbAdapter.getInstance().close();
			if (DatabaseManager.database != null) {
				DatabaseManager.database.close();
				DatabaseManager.database = null;
			}
			try (InputStream in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(getDatabasePath("data"))) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			PrefsUserStore store = new PrefsUserStore();
			store.openPreferences(getApplicationContext(), "DEFAULT");
			store.setIntSetting("v540_migration_step", 0);
			openSplash(true);
		} catch (IOException | RuntimeException e) {
			MySymptomsApplication.getInstance().reportError("restore failed: " + e);
			new AlertDialog.Builder(this)
					.setTitle("Restore failed")
					.setMessage("The backup file couldn't be read.")
					.setCancelable(false)
					.setPositiveButton("Try again", new RestoreRunClickListener(this))
					.setNegativeButton("Cancel", new RestoreRetryClickListener(this))
					.show();
		}
	}

	/**
	 * Leaves for the splash screen, which starts the app again (clearing this task if asked).
	 */
	void openSplash(boolean clearTask) {
		Intent intent = new Intent(this, SplashActivity.class);
		if (clearTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		startActivity(intent);
		finish();
	}
}
