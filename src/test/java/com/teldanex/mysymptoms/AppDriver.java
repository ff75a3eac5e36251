package com.teldanex.mysymptoms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user starts it: the launcher activity, then each activity it starts.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Idles the main looper, and keeps idling while background work posts to it, until done is true. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		} while (System.currentTimeMillis() < end);
		return done.getAsBoolean();
	}

	/** The screen turns: the system builds the main screen again from its saved state; returns it once its diary is back. */
	public static MySymptomsActivity rotate(MySymptomsActivity main) {
		main.recreate();
		idleUntil(() -> MySymptomsApplication.getInstance().context != main
				&& !((MySymptomsActivity) MySymptomsApplication.getInstance().context).getStackForTab(MySymptomsActivity.TAB_DIARY).isEmpty(), 10000);
		idleUntil(() -> false, 300);
		return (MySymptomsActivity) MySymptomsApplication.getInstance().context;
	}

	/** Starts the launcher activity and follows the activities it starts; returns the last one. */
	public static Activity launch() {
		// a new process: the flags that a run before left set start again from their defaults
		MySymptomsApplication.isOptedIn = true;
		// and holds no cloud token (the tokens of a run before belong to another server)
		app.cloud.client.ClientTokenCache.getInstance().token = null;
		app.cloud.client.UserTokenCache.getUserInstance().token = null;
		// and its WorkManager belongs to this test's application
		androidx.work.Configuration cfg = new androidx.work.Configuration.Builder().build();
		androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(RuntimeEnvironment.getApplication(), cfg,
				new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
		// and no paywall of a run before (onboarding's last page is one shared instance)
		app.screens.PurchaseSubscriptionFragment.instance = null;
		Activity current = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		return follow(current);
	}

	/**
	 * A user registered in the app's own stores, kept logged in as a signed-up user is: the user
	 * list, an own database with the user's row, and the default login.
	 */
	static void storedUser(String username, String email) throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		report.PrefsUserStore store = new report.PrefsUserStore();
		store.openPreferences(context, "DEFAULT");
		users.User user = new users.User(username, "Secret12", 1, email);
		user.accountId = 1;
		store.addUser(user);
		app.EncryptedDbAdapter database = store.openDatabase(user.username, user.password);
		new analysis.UserRepository(database.getDatabase(), null).registerNewUser(user.username, user.password, user.email);
		store.updateDatabaseKey(database, user.username, user.password);
		new report.UserManager(context).setDefaultLoginUser(user.username, false);
		database.close();
	}

	/** Follows the activities that the given one starts, until one starts no other. */
	public static Activity follow(Activity current) {
		while (true) {
			final Activity from = current;
			Intent[] next = new Intent[1];
			idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000);
			if (next[0] == null || next[0].getComponent() == null) {
				return current;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, next[0]).setup().get();
			} catch (ClassNotFoundException e) {
				return current;
			}
			idleUntil(() -> false, 300);
		}
	}

	/** The texts of the TextViews (buttons and fields too) that are shown under root. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The number that a count query over the user's database gives. */
	public static int count(String sql) {
		android.database.Cursor c = app.EncryptedDbAdapter.getInstance().getDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
