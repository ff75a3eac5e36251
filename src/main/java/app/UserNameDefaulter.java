/*
 * When exactly one user exists and its username is null, names it "Your" and saves it. Setups with
 * zero or several users are left as they are.
 */
package app;

import android.content.Context;

import analysis.UserRepository;

import app.account.SessionManager;
import app.model.UserSettings;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class UserNameDefaulter implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public UserNameDefaulter(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    private void initUserName() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        if (users.size() == 1) {
            UserSettings user = users.get(0);
            // Only null counts as unset here; an empty name is not null and is kept.
            if (user.username == null) {
                user.username = "Your";
                userRepo.saveUser(user, true);
            }
        }
    }

    @Override
    public void run() {
        initUserName();
    }
}
