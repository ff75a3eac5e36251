package com.teldanex.mysymptoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import analysis.UserRepository;
import app.DatabaseManager;
import app.EncryptedDbAdapter;
import report.PrefsUserStore;

/** J01, J02, J57: the per-user databases, their schema, the legacy update and a restore. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        EncryptedDbAdapter.getInstance().close();
        DatabaseManager.database = null;
    }

    @Test
    public void newUserDatabaseIsCreatedAtSchema41WithTheFactoryRows() {
        EncryptedDbAdapter db = new PrefsUserStore().openDatabase("ann", "pw1");
        assertEquals(41, db.getDatabase().getVersion());
        new UserRepository(db.getDatabase(), null).registerNewUser("ann", "pw1", "ann@mail.example");
        assertEquals(12, count("ingestedeventtype", null));
        assertEquals(8, count("servingsize", null));
        // the built-in symptoms, and the new user's copies of them and of the factory items
        assertEquals(14, count("reactioneventtype", "user_id = 0"));
        assertEquals(14, count("reactioneventtype", "user_id = 1"));
        assertTrue(count("ingested", "isfactory = 1 AND user IS NULL") > 20);
        assertEquals(0, count("ingested", "ingestedcategory_id NOT IN (SELECT _id FROM ingestedcategory)"));
        assertEquals(count("ingested", "isfactory = 1 AND user IS NULL"), count("ingested", "user IS NOT NULL"));
    }

    @Test
    public void olderSchemaIsUpgradedThroughTheHelperSteps() {
        legacyDatabase("old_data.db", "pw");
        EncryptedDbAdapter db = new PrefsUserStore().openDatabase("old", "pw");
        assertEquals(41, db.getDatabase().getVersion());
        assertEquals(0, count("product", null));
        assertEquals(1, count("user", "firstname IS NULL AND username = 'bob'"));
    }

    @Test
    public void wrongKeyDoesNotOpenTheDatabase() {
        new PrefsUserStore().openDatabase("ann", "pw1");
        EncryptedDbAdapter.getInstance().close();
        assertNull(new PrefsUserStore().openDatabase("ann", "nope").getDatabase());
        assertNotNull(new PrefsUserStore().openDatabase("ann", "pw1").getDatabase());
    }

    @Test
    public void legacyDatabaseIsMigratedFromTheSplashScreen() {
        legacyDatabase("data", "");
        Intent next = runSplash();
        assertFalse(app.getDatabasePath("data").exists());
        assertEquals(99, app.getSharedPreferences("SP_DEFAULT", 0).getInt("v540_migration_step", 0));
        assertEquals(MySymptomsActivity.class.getName(), next.getComponent().getClassName());
        new PrefsUserStore().openDatabase("bob", "secret");
        assertEquals(1, count("reactionevent", "notes = 'from the old app'"));
        assertEquals(0, count("reactionevent", "uuid IS NULL"));
        assertEquals(0, count("ingestedtoingested", "ingestedparentuuid = 'meal' AND user IS NULL"));
        assertEquals(1, count("ingested", "uuid = 'meal' AND lastmodified > 0"));
    }

    @Test
    public void restoreReplacesTheData() throws Exception {
        legacyDatabase("data", "");
        runSplash();
        EncryptedDbAdapter db = new PrefsUserStore().openDatabase("bob", "secret");
        db.getDatabase().execSQL("UPDATE reactionevent SET notes = 'changed since'");
        db.close();

        File backup = new File(app.getCacheDir(), "backup.sgld");
        legacyDatabase("data", "");
        app.getDatabasePath("data").renameTo(backup);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup));
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(SplashActivity.class.getName(),
                shadowOf(restore).getNextStartedActivity().getComponent().getClassName());

        runSplash();
        new PrefsUserStore().openDatabase("bob", "secret");
        assertEquals(1, count("reactionevent", "notes = 'from the old app'"));
        assertEquals(0, count("reactionevent", "notes = 'changed since'"));
    }

    /** Launches the app, waits for the update task and the splash delay: the screen it starts. */
    private Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 200 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        EncryptedDbAdapter.getInstance().close();
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A database of the older app (schema 35: before the name columns, product and flattened)
     * with one user, bob (password "secret"), one symptom event and a meal with one ingredient.
     */
    private void legacyDatabase(String name, String key) {
        EncryptedDbAdapter adapter = EncryptedDbAdapter.getInstance();
        adapter.openOrCreate(app, name, key);
        SQLiteDatabase db = adapter.getDatabase();
        db.execSQL("DROP TABLE product");
        db.execSQL("ALTER TABLE ingested DROP COLUMN flattened");
        db.execSQL("ALTER TABLE user DROP COLUMN firstname");
        db.execSQL("ALTER TABLE user DROP COLUMN lastname");
        db.execSQL("ALTER TABLE appconfig DROP COLUMN servicemessageid");
        db.execSQL("INSERT INTO user (username, password, lastmodified, useradttribs) VALUES ('bob', ?, 0, '{}')",
                new Object[]{UserRepository.encrypt("secret")});
        db.execSQL("INSERT INTO reactionevent (datetime, notes, user_id) VALUES (1700000000000, 'from the old app', 1)");
        db.execSQL("INSERT INTO ingested (uuid, name, isfactory, isitem, ingestedcategory_id, languages_id, lastmodified, syncstatus, deleted)"
                + " VALUES ('meal', 'Soup', 0, 0, (SELECT MIN(_id) FROM ingestedcategory), 1, 0, 1, 0)");
        db.execSQL("INSERT INTO ingestedtoingested (ingestedparentuuid, ingestedchilduuid, quantity) VALUES ('meal', 'salt', 1)");
        db.setVersion(35);
        adapter.close();
    }

    private long count(String table, String where) {
        android.database.Cursor c = EncryptedDbAdapter.getInstance().getDatabase()
                .rawQuery("SELECT count(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }
}
