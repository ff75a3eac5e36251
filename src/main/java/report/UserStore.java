/*
 * Contract for a per-device user list and settings store, plus access to a user's data database.
 * In PrefsUserStore, openPreferences must run before the settings and user-list methods.
 */
package report;

import android.content.Context;
import android.content.SharedPreferences;

import app.EncryptedDbAdapter;
import app.model.UserSettings;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import users.User;

public interface UserStore {

    public SharedPreferences openPreferences(Context context, String username) throws IOException, GeneralSecurityException;
    public void removeSetting(String setting);
    public void saveSetting(String setting, String value);
    public String getSetting(String setting);
    public ArrayList getUsers();
    public void saveUsers(ArrayList users);
    public void addUser(User u);
    public void updateUser(User u);
    public UserSettings updateDatabaseKey(EncryptedDbAdapter database, String username, String password);
    public User getUser(String string);
    /**
     * PrefsUserStore inherits this from DatabaseUserStore, which opens the database file named
     * from the username.
     */
    public EncryptedDbAdapter openDatabase(String username, String password);
}
