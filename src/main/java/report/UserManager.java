/*
 * Reads the login users and the default login user from two stores: a PrefsUserStore on the
 * "DEFAULT" file and, when the legacy file exists, an EncryptedUserStore with the same name. Each
 * lookup reloads the combined list through loadAllUsers, which also refreshes the cache that
 * findCachedUser searches without reloading. Username and email matches ignore case.
 */
package report;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import users.User;

public class UserManager {

    /**
     * Null until loadAllUsers runs, so findCachedUser returns null before then.
     */
    private ArrayList cachedUsers = null;
    private Context context;

    public UserManager(Context context) {
        this.context = context;
    }

    // The legacy encrypted preferences file still exists on this device
    public boolean hasLegacyPrefs() {
        // Looks in the shared_prefs folder that sits next to the app's files directory.
        File f = new File(context.getFilesDir().getParent() + "/shared_prefs/ESP_DEFAULT.xml");
        return (f.exists());
    }

    public String getDefaultLoginUser() throws IOException, GeneralSecurityException {

        UserStore prefs = new PrefsUserStore();
        prefs.openPreferences(context, "DEFAULT");

        // The current store is tried first. The legacy store is read only when the current one has
        // no value and the legacy file exists.
        String username = prefs.getSetting("defaultLoginUser");

        if(username == null && hasLegacyPrefs()) {
            prefs = new EncryptedUserStore();
            prefs.openPreferences(context, "DEFAULT");

            username = prefs.getSetting("defaultLoginUser");
        }

        return username;
    }

    public User findCachedUser(String usernameToFind) {
        if(cachedUsers == null) {
            return null;
        }

        User result = null;

        for (Object cachedUser : cachedUsers) {
            User user = (User) cachedUser;

            if (user.username.equalsIgnoreCase(usernameToFind)) {
                result = user;
                break;
            }
        }

        return result;

    }

    /**
     * Current users come first, then legacy ones. A user in both stores appears twice, so
     * first-match lookups get the current store's copy.
     */
    public ArrayList loadAllUsers() throws IOException, GeneralSecurityException {
        ArrayList users = new ArrayList();

        UserStore prefs = new PrefsUserStore();
        prefs.openPreferences(context, "DEFAULT");
        users.addAll(prefs.getUsers());

        for(Object user: users) {

        }

        if(hasLegacyPrefs()) {
            prefs = new EncryptedUserStore();
            prefs.openPreferences(context, "DEFAULT");
            users.addAll(prefs.getUsers());
        }

        // Replaces the cache on every call.
        cachedUsers = users;

        for(Object user: users) {

        }

        return users;

    }

    public ArrayList getActiveUsers() throws IOException, GeneralSecurityException {
        ArrayList users = loadAllUsers();

        ArrayList activeUsers = new ArrayList();

        for(Object o: users) {
            User user = (User)o;
            if (user.active) {
                activeUsers.add(user);
            }
        }

        return activeUsers;
    }

    public ArrayList getUsersByEmail(String emailToFind) throws IOException, GeneralSecurityException {
        ArrayList users = loadAllUsers();

        ArrayList usersByEmail = new ArrayList();

        for(Object o: users) {
            User user = (User)o;
            // Users with no email never match.
            if (user.email != null && user.email.equalsIgnoreCase(emailToFind)) {
                usersByEmail.add(user);
            }
        }

        return usersByEmail;
    }

    /**
     * Reloads from storage on every call, unlike findCachedUser.
     */
    public User getUserByName(String usernameToFind) throws IOException, GeneralSecurityException {
        ArrayList users = loadAllUsers();

        User result = null;

        for(Object o: users) {
            User user = (User)o;
            if (user.username.equalsIgnoreCase(usernameToFind)) {
                result = user;
                break;
            }
        }

        return result;
    }

    /**
     * With legacy true, the value is removed from the current store and written to the legacy
     * store only if that file exists. So legacy true with no legacy file leaves no default user.
     * Otherwise the value is written to the current store.
     */
    public void setDefaultLoginUser(String username, Boolean legacy) throws IOException, GeneralSecurityException {
        if(legacy) {
            UserStore prefs = new PrefsUserStore();
            prefs.openPreferences(context, "DEFAULT");

            prefs.removeSetting("defaultLoginUser");

            if(hasLegacyPrefs()) {
                prefs = new EncryptedUserStore();
                prefs.openPreferences(context, "DEFAULT");

                prefs.saveSetting("defaultLoginUser", username);
            }
        } else {
            UserStore prefs = new PrefsUserStore();
            prefs.openPreferences(context, "DEFAULT");

            prefs.saveSetting("defaultLoginUser", username);
        }
    }

}
