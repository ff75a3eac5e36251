/*
 * For every user, sets syncStatus to 0 on each of that user's reaction types. Then, only if
 * exactly one user exists, names that user "You" when the name is null or empty. run does the
 * reaction reset before the naming step.
 */
package app;

import android.content.Context;

import analysis.ReactionEventTypeDao;
import analysis.UserRepository;

import app.account.SessionManager;
import app.model.Account;
import app.model.SymptomType;
import app.model.UserSettings;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DefaultUserSetup implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public DefaultUserSetup(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    private void setDefaultUserName() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        // With zero or several users the method returns without renaming anyone; only a lone
        // profile gets the default name.
        if (users.size() == 1) {
            UserSettings user = users.get(0);
            String username = user.username;
            if (username == null || (username != null && username.length() == 0)) {
                user.username = "You";
                userRepo.saveUser(user, true);
            }
        }
    }

    private void resetReactionTypes() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            ReactionEventTypeDao reactionDao = new ReactionEventTypeDao(this.database, new Account(user));
            // user.id is numeric and is concatenated straight into the filter, so only rows whose
            // user_id equals this user's id are returned.
            ArrayList<SymptomType> reactions = reactionDao.queryWhere("user_id=" + user.id);
            for (SymptomType reaction : reactions) {
                // Each changed type is written back with its own update call rather than in one
                // batch statement.
                reaction.syncStatus = 0;
                reactionDao.update(reaction);
            }
        }
    }

    @Override
    public void run() {
        resetReactionTypes();
        setDefaultUserName();
    }
}
