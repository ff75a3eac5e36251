package app;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import analysis.UserRepository;
import app.account.SessionManager;
import app.model.UserSettings;

/**
 * Second stage of the v5.40 update: brings the legacy "data" database to the encrypted schema,
 * runs the data migrations of the app versions since, in their order, and then exports it into
 * "<username>_data.db" for each of its users, keyed with that user's password. The legacy file
 * itself is deleted later, once the users' preferences have been imported.
 */
public class DatabaseMigrator {

    private static final String TAG = "DatabaseMigrator";

    private final Context context;

    public DatabaseMigrator(Context context) {
        this.context = context;
    }

    /**
     * Returns 7, the step at which the legacy preferences are imported. A failing migration
     * throws, and the update stops at the step it was given.
     */
    public int runMigrations(int step) throws Exception {
        EncryptedDbAdapter adapter = EncryptedDbAdapter.getInstance();
        // The legacy database has no key.
        adapter.openOrCreate(context, "data", "");
        SQLiteDatabase database = adapter.getDatabase();
        if (database == null) {
            throw new IllegalStateException("legacy database did not open");
        }
        try {
            ThrowingTask[] migrations = {
                    new LegacyDataMigration(context, database),
                    new FirstTimeFlagsMigration(context, database),
                    new StressEventMigration(context, database),
                    new IngredientNameMigration(context, database),
                    new CountryMigration(context, database),
                    new FactoryCopyMigration(context, database),
                    new SymptomSourceUpdater(context, database),
                    new DefaultUserSetup(context, database),
                    new UserNameDefaulter(context, database),
                    new StressorMigration(context, database),
                    new LegacySymptomEventFix(context, database),
                    new LegacySymptomEventFixV16(context, database),
                    new SyncStateReset(context, database),
                    new UserAccountMerge(context, database),
                    new FactoryItemReset(context, database),
                    new BaseItemCleanup(context, database)
            };
            for (ThrowingTask migration : migrations) {
                Log.i(TAG, "running " + migration.getClass().getSimpleName());
                migration.run();
            }

            ArrayList<UserSettings> users = new UserRepository(database, SessionManager.createUserRepository()).getAllUsers();
            for (UserSettings user : users) {
                exportForUser(database, user);
            }
        } finally {
            adapter.close();
        }
        return 7;
    }

    /**
     * Copies the whole database into the user's own file, replacing any there. sqlcipher_export
     * does not carry user_version, so it is written onto the new file.
     */
    private void exportForUser(SQLiteDatabase database, UserSettings user) {
        File userFile = context.getDatabasePath(user.username + "_data.db");
        userFile.delete();
        String key = user.accessToken == null ? "" : user.accessToken;
        database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                userFile.getAbsolutePath().replace("'", "''"), key.replace("'", "''")));
        database.rawExecSQL("SELECT sqlcipher_export('encrypted')");
        database.rawExecSQL("DETACH DATABASE encrypted;");

        SQLiteDatabase userDb = SQLiteDatabase.openDatabase(userFile.getAbsolutePath(), key, null,
                SQLiteDatabase.OPEN_READWRITE);
        userDb.setVersion(database.getVersion());
        userDb.close();
    }
}
