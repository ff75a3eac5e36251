/*
 * Upgrades legacy local data on a background thread, then tells the callback it has finished.
 * runMigration does nothing unless a legacy database named "data" exists. It resumes from a step
 * number saved in the DEFAULT preferences and runs three stages in order: the application's own
 * migrations, the database import and the per-user preference import. Each stage passes its step
 * number to the next and runs only if the previous one succeeded. The first failure calls
 * abortMigration, which raises an error dialog and ends the chain. The last stage saves step 99,
 * and later runs then return at once.
 */
package app.startup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.TextView;

import app.DatabaseManager;
import app.DatabaseMigrator;
import app.account.SessionManager;
import analysis.UserDao;
import app.model.UserSettings;
import app.results.MigrationCallback;
import report.PrefsUserStore;
import report.SupportEmailHelper;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.File;
import java.util.ArrayList;

public class MigrationTask extends AsyncTask<Void, Void, Void> {

    private MigrationCallback callback;
    TextView progressView;
    Activity activity;

    public MigrationTask(Activity activity, MigrationCallback callback, TextView progressView) {
        this.callback = callback;
        this.activity = activity;
        this.progressView = progressView;
    }

    private int importDatabase(Context context, int currentStep) throws Exception {
        File legacyDbFile = context.getDatabasePath("data");
        int migrationStep = currentStep;
        if(legacyDbFile.exists()) {
            // doInBackground runs off the UI thread and Android views may only be touched on it,
            // so the spinner is shown through runOnUiThread.
            this.activity.runOnUiThread(new ShowSpinnerRunnable(this));
            migrationStep = new DatabaseMigrator(context).runMigrations(migrationStep);
        }
        else {
            // With no legacy file the step jumps to 7, which is still below 8, so
            // migrateLegacyPrefs runs and records 99.
            migrationStep = 7;
        }

        return migrationStep;
    }

    final void showMessage(String message) {
        // Called from the error dialog's Email Support button with the abort message.
        SupportEmailHelper emailHelper = new SupportEmailHelper(this.activity, this.activity.getCurrentFocus());
        emailHelper.sendUpdateEmail(message);
    }

    private void runMigration() {
        boolean success = false;
        int migrationStep = 0;
        File legacyPropsFile = null;
        SharedPreferences legacySettings = null;

        File dbFile = this.activity.getApplicationContext().getDatabasePath("data");
        if(!dbFile.exists()) {
            return;
        }

        // Checks for the SP_DEFAULT.xml file on disk, so the saved step is read only if that file
        // exists; otherwise the stages start from step 0.
        String prefDir = this.activity.getApplicationContext().getFilesDir().getParent() + "/shared_prefs/";
        String propsPath = prefDir+"SP_DEFAULT.xml";
        legacyPropsFile = new File(propsPath);
        if(legacyPropsFile.exists()) {
            PrefsUserStore store = new PrefsUserStore();
            legacySettings = store.openPreferences(this.activity.getApplicationContext(), "DEFAULT");
            if(legacySettings != null) {
                migrationStep = legacySettings.getInt("v540_migration_step", 0);
            }
        }
        // step 99 marks a finished migration
        if(migrationStep == 99) {
            return;
        }
        try {
            // On failure migrationStep keeps its loaded value, and that value appears in the abort
            // message.
            migrationStep = MySymptomsApplication.getInstance().runMigrations(this.activity.getApplicationContext(), migrationStep);
            success = true;
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        if(success) {
            try {
                migrationStep = this.importDatabase(this.activity.getApplicationContext(), migrationStep);
                success = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                success = false;
                this.abortMigration("v540 update failed at step: " + migrationStep);
            }
        }
        else {
            this.abortMigration("v540 update failed at step: " + migrationStep);
        }

        if(success) {
            try {
                migrationStep = this.migrateLegacyPrefs(this.activity.getApplicationContext(), migrationStep);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                this.abortMigration("v540 update failed at step: " + migrationStep);
            }
        }
    }

    private int migrateLegacyPrefs(Context context, int migrationStep) {
        int lastMigrationStep = migrationStep;
        // Only steps below 8 run this stage; a step of 8 or more skips it and leaves the saved
        // step unchanged.
        if(migrationStep < 8) {
            PrefsUserStore store2 = new PrefsUserStore();
            store2.openPreferences(context, "DEFAULT");

            File legacyDbFile = context.getDatabasePath("data");
            if(legacyDbFile.exists()) {
                DatabaseManager dbManager = new DatabaseManager(MySymptomsApplication.getInstance());
                dbManager.open();
                // The opened database is read from a static field of DatabaseManager; if it is
                // null the user import is skipped, but the file is still deleted.
                SQLiteDatabase db = DatabaseManager.database;
                if(db != null) {
                    UserDao dao = new UserDao(db, SessionManager.createUserRepository());
                    ArrayList<UserSettings> users = (ArrayList<UserSettings>) dao.findAll();

                    // import each user's legacy preferences before the legacy database is deleted
                    for (UserSettings user : users) {
                        PrefsUserStore store = new PrefsUserStore();
                        SharedPreferences legacyPrefs = context.getSharedPreferences(user.uuid, 0);
                        if (legacyPrefs != null) {
                            store.importServiceData(legacyPrefs, user);
                        }

                    }
                }

                legacyDbFile.delete();
            }

            // Set even when the legacy file is already gone, so the next start returns at the
            // step-99 check.
            store2.setIntSetting("v540_migration_step", 99);
            lastMigrationStep = 99;
        }

        return lastMigrationStep;
    }

    private void abortMigration(String message) {
        // The dialog must be built on the UI thread, so it is posted there; both of its buttons
        // end the process.
        this.activity.runOnUiThread(new UpdateErrorDialogRunnable(this, message));
        MySymptomsApplication.getInstance().reportError("IT-01: ABORTED - migration error");

        try {
            // Blocks this worker thread for 120000 ms (two minutes), delaying onPostExecute and
            // the callback by that long unless a dialog button ends the process first.
            Thread.sleep(120000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        runMigration();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Always reports true; a failed migration reaches the user only through the abort dialog.
        this.callback.onComplete(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
