/*
 * Walks through every stored user. For each one it sets syncStatus to 0 on all reaction types, and
 * on analysis configs whose reactioneventtype_id is nonzero. It then checks whether any of the
 * user's reaction events contain type-0 reactions. If so, it zeroes lastmodified on those events
 * and sets the lastSync_/private/outcome preference for that user to 0. Users are listed through
 * the shared adapter database, while all updates use the constructor's database.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import analysis.AnalysisConfigRepository;
import analysis.ReactionEventTypeDao;
import analysis.UserRepository;

import app.account.SessionManager;
import app.model.Account;
import app.model.AnalysisFilter;
import app.model.SymptomType;
import app.model.UserSettings;

import report.PrefsUserStore;
import report.UserStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class LegacySymptomEventFixV16 implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public LegacySymptomEventFixV16(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    private void resetLegacyEvents() throws IOException, GeneralSecurityException {
        UserRepository userRepo =
                new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(),
                        SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            ReactionEventTypeDao reactionDao = new ReactionEventTypeDao(this.database, new Account(user));
            ArrayList<SymptomType> reactions = reactionDao.queryWhere("user_id=" + user.id);
            for (SymptomType reaction : reactions) {
                reaction.syncStatus = 0;
                reactionDao.update(reaction);
            }
            AnalysisConfigRepository configDao =
                    new AnalysisConfigRepository(
                            this.database, new Account(user));
            // The user id and the nonzero type condition are concatenated into one filter string;
            // type-0 configs are not touched.
            ArrayList<AnalysisFilter> configs = configDao.queryList(
                    "user_id=" + user.id + " and reactioneventtype_id != 0"
            );
            for (AnalysisFilter config : configs) {
                config.syncStatus = 0;
                configDao.update(config);
            }
            // Called inside the loop, so each user's events are handled right after that same
            // user's types and configs.
            fixLegacyUserSymptomEvents(user);
        }
    }

    private void fixLegacyUserSymptomEvents(UserSettings user)
            throws IOException, GeneralSecurityException {
        // Find this user's events that have reactions of type 0.
        String sql =
                "select distinct e._id from reaction r, reactionevent e where " +
                        "r.reactionevent_id = e._id and " +
                        "r.reactioneventtype_id = 0 and r.user_id = " + user.id;
        // This select is used only to test for existence; its _id values are discarded.
        Cursor cursor = database.rawQuery(sql, null);
        // The method stops early when there is no cursor, no first row or a count of zero. The
        // cursor is closed first if it exists, so nothing is written for that user.
        if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <=0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The cursor is closed before the update, because only the yes or no answer was needed.
        cursor.close();
        Log.i("MigrationV5_16", "fixLegacyUserSymptomEvents: Needs fix");
        // The update's subquery is the same join as the probe, so the events that get lastmodified
        // 0 are exactly the ones the probe found.
        sql = "update reactionevent set lastmodified = 0 " +
                "where _id in (select distinct e._id from reaction r, reactionevent e where " +
                "r.reactionevent_id = e._id and " +
                "r.reactioneventtype_id = 0 and r.user_id = " + user.id + ")";
        database.execSQL(sql);
        UserStore store = new PrefsUserStore();
        // The preference file is chosen by user.uuid. commit stores the zeroed outcome timestamp
        // synchronously, before the next user is handled.
        SharedPreferences prefs = store.openPreferences(this.context, user.uuid);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastSync_/private/outcome", 0l);
        editor.commit();
    }

    @Override
    public void run() throws IOException, GeneralSecurityException {
        resetLegacyEvents();
    }
}
