/*
 * Starts the app from a splash screen. On create it drops a duplicate launcher start, shows the
 * layout, loads the SQLCipher native libraries and registers itself as the application's context.
 * On the first resume it starts the migration task, whose completion callback posts
 * SplashLaunchRunnable to open the main screen after 250 ms.
 */
package com.teldanex.mysymptoms;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.results.MigrationCallback;
import app.startup.MigrationTask;
import net.sqlcipher.database.SQLiteDatabase;
import report.PrefsUserStore;

public class SplashActivity extends Activity implements MigrationCallback {

	private final static int splashDelayMillis = 250;
	private TextView upgradeView;
	private boolean migrationStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the app's task already exists and this is a plain launcher start, finishing here
		// returns the user to the running task instead of restarting the app on top of it.
		if (!this.isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.screen_splash);
		upgradeView = findViewById(R.id.tvUpgrade);
		upgradeView.setVisibility(View.GONE);
		// Loaded here, before onResume starts the migration task.
		SQLiteDatabase.loadLibs(this);
		MySymptomsApplication.getInstance().context = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The migration task runs once, on the first resume. onComplete then schedules the main
		// screen.
		if (!migrationStarted) {
			migrationStarted = true;
			MigrationTask task = new MigrationTask(this, this, upgradeView);
			task.execute();
		}
	}

	@Override
	public void onComplete(boolean result) {

		SharedPreferences settings =
				new PrefsUserStore().openPreferences(getApplicationContext(),
																						 "DEFAULT");

		settings.getBoolean("introCompleted", false);

		final Handler handler = new Handler();

		handler.postDelayed(new SplashLaunchRunnable(this), splashDelayMillis);
	}

}
