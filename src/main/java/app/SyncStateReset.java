/*
 * For each user, marks owned non-factory items that act as parents in ingestedtoingested as
 * changed now, with syncStatus 0. It zeroes lastmodified on reaction events that contain type-0
 * reactions and on type-0 analysis configs. It also sets the outcome and analysisconfig lastSync
 * preferences to 0 for that user.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import analysis.UserRepository;

import app.account.SessionManager;
import app.model.UserSettings;

import report.PrefsUserStore;
import report.UserStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class SyncStateReset implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public SyncStateReset(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    private void resetSyncState() throws IOException, GeneralSecurityException {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            String sql;
            // The timestamp is the current time in milliseconds, taken once per user as the string
            // is built. user.uuid fills both placeholders: one for the item owner and one for the
            // link-table owner.
            sql = "update ingested set syncstatus = 0, lastmodified = " +
                    (new Date()).getTime() + " where isfactory = 0 and user = ?" +
                    " and uuid in (select distinct ingestedparentuuid from ingestedtoingested " +
                    "where user = ?)";
            database.execSQL(sql, new Object[]{String.valueOf(user.uuid), String.valueOf(user.uuid)});
            // user.id is numeric and concatenated. The subquery collects event uuids, and the
            // outer user_id test keeps the update to this user's rows.
            sql = "update reactionevent set lastmodified = 0 where user_id = " + user.id +
                    " and uuid in (select distinct e.uuid from reactionevent e, reaction r " +
                    "where r.reactionevent_id = e._id and r.reactioneventtype_id = 0 and " +
                    "e.user_id = " + user.id + ")";
            database.execSQL(sql);
            // Only configs with reactioneventtype_id 0 are zeroed; others keep their lastmodified.
            sql = "update analysisconfig set lastmodified = 0 where user_id = " + user.id +
                    " and reactioneventtype_id = 0";
            database.execSQL(sql);
            UserStore store = new PrefsUserStore();
            SharedPreferences prefs = store.openPreferences(this.context, user.uuid);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lastSync_/private/outcome", 0L);
            editor.putLong("lastSync_/private/analysisconfig", 0L);
            // commit writes both zeroed keys synchronously before the next user's preferences are
            // opened.
            editor.commit();
        }
    }

    @Override
    public void run() throws IOException, GeneralSecurityException {
        resetSyncState();
    }
}
