/*
 * Keeps user profiles and string settings in encrypted shared preferences, encrypted with a master
 * key held in the Android keystore. openEncryptedPrefs asks getMasterKey for a key alias, opens
 * the encrypted file named "ESP_" plus the database name, and stores it in the prefs field. Every
 * user and setting method then reads or writes that field, so importUser or openPreferences must
 * succeed first or prefs is still null. Users live as one JSON array under the "users" entry.
 * Keystore failures either show the authentication screen or, for an unrecoverable key or an I/O
 * error, delete the encrypted files, create a new key and stop the process.
 */
package report;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;

import analysis.UserRepository;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.UserSettings;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme;
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme;

import com.google.gson.Gson;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

import users.User;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedUserStore extends DatabaseUserStore implements UserStore{
    /**
     * Null until openEncryptedPrefs succeeds; shared by getUsers, saveUsers and the setting
     * methods.
     */
    private SharedPreferences prefs = null;
    private static final String logTag = "e";


    /**
     * Finishes every activity in the task, then ends the whole process, so any in-memory state is
     * lost.
     */
    private void exitApp(MySymptomsActivity activity) {
        activity.finishAffinity();
        System.exit(0);
    }

    // returns the last alias of the key store with the given prefix in sorted order
    private String findMasterKeyAlias(String masterKeyPrefix) throws IOException, GeneralSecurityException {
        KeyStore keyStore;
        String newestKeyAlias = null;
        // Returns null when the store holds no matching aliases; a store that fails to load throws,
        // so a failed load is not taken for a store without a key.
        try {
            // The Android keystore takes no input stream, but load must still be called before
            // aliases can be listed.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            Enumeration<String> aliasEnum = keyStore.aliases();
            List<String> aliasList = Collections.list(aliasEnum);
            // Sorting makes the last matching alias win. Aliases are made as the prefix plus a
            // millisecond timestamp, so with equal-length numbers the newest wins: prefix+"1000"
            // and prefix+"2000" give prefix+"2000".
            Collections.sort(aliasList);
            Iterator<String> i = aliasList.iterator();
            while (i.hasNext()) {
                String alias = i.next();
                if (alias.startsWith(masterKeyPrefix)) {
                    newestKeyAlias = alias;
                }
            }
        } catch (KeyStoreException |IOException |NoSuchAlgorithmException |CertificateException e) {
            e.printStackTrace();
            throw e;
        }
        return newestKeyAlias;
    }


    /**
     * The encrypted files are deleted first because they cannot be read with a new key. The new
     * alias is the prefix plus the current time, so it sorts after older ones and
     * findMasterKeyAlias picks it on the next open.
     */
    private void resetMasterKey(Context context, String dbName) throws IOException, GeneralSecurityException {
        deleteEncryptedPrefFiles(context);
        Date now = new Date();
        long mils = now.getTime();
        String prefix = "_androidx_security_master_key_";
        String masterKeyAlias = prefix + mils;
        getMasterKey(masterKeyAlias, dbName);
    }

    private void deleteEncryptedPrefFiles(Context context) {
        // The parent of the files directory is the app data directory; its shared_prefs folder
        // holds the preference XML files.
        File prefDir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
        if (prefDir.exists() && prefDir.isDirectory()) {
            String[] children = prefDir.list();
            // File.list returns null when the directory cannot be read.
            if (children == null) return;
            for (String file : children) {
                // Matches every file made by openEncryptedPrefs, whatever database name followed
                // the "ESP_" prefix.
                if (file.contains("ESP_")) {
                    new File(context.getFilesDir().getParent() + "/shared_prefs/" + file).delete();
                }
            }
        }
    }

    @Override
    public User getUser(String email) {
        // Decodes the whole stored list on each call and returns the first case-insensitive
        // username match, or null.
        ArrayList<User> users = getUsers();
        for (User anotherUser : users) {
            if (anotherUser.username.equalsIgnoreCase(email)) {
                return anotherUser;
            }
        }
        return null;
    }

    @Override
    public void updateUser(User updatedUser) {
        // Replaces the first case-insensitive match in place. When nothing matches, the list is
        // saved unchanged and updatedUser is not added.
        ArrayList<User> usersList = getUsers();
        for (User user : usersList) {
            if (user.username.equalsIgnoreCase(updatedUser.username)) {
                usersList.set(usersList.indexOf(user), updatedUser);
                break;
            }
        }
        saveUsers(usersList);

    }

    @Override
    public SharedPreferences openPreferences(Context context, String dbName) throws IOException, GeneralSecurityException {
        // A null alias lets getMasterKey reuse the newest existing key or create one;
        // openEncryptedPrefs also sets the prefs field.
        return openEncryptedPrefs(context, dbName, null);
    }

    @Override
    public void addUser(User user) {
        // No duplicate check: a second user with the same username is appended, and getUser keeps
        // returning the earlier one.
        ArrayList<User> usersList = getUsers();
        usersList.add(user);
        saveUsers(usersList);
    }



    @Override
    public void saveUsers(ArrayList usersList) {
        // The whole list overwrites the "users" entry. apply() writes to disk in the background,
        // unlike the settings methods, whose commit() blocks until written.
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(usersList);
        prefsEditor.putString("users", json);
        prefsEditor.apply();
    }

    @Override
    public void saveSetting(String key, String value) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    @Override
    public void removeSetting(String key) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    @Override
    public UserSettings updateDatabaseKey(EncryptedDbAdapter app, String userId, String authToken) {
        // The app argument is not used; the database comes from the adapter singleton. The stored
        // record gets the new access token, is saved, and is then handed to the session manager.
        SQLiteDatabase database = EncryptedDbAdapter.getInstance().getDatabase();
        UserRepository userRepository = new UserRepository(database, null);
        UserSettings currentUser = userRepository.findByUsername(userId);
        currentUser.accessToken = authToken;
        userRepository.saveUserInTransaction(currentUser, true);
        SessionManager.getInstance().setCurrentUserWithoutSave(currentUser);
        return currentUser;
    }



    @Override
    public String getSetting(String key) {
        // Returns null when the key is absent.
        return prefs.getString(key, null);
    }

    @Override
    public ArrayList getUsers() {
        Gson gson = new Gson();
        // A missing entry yields an empty list instead of null.
        String json = prefs.getString("users", null);
        ArrayList<User> userArrayList = null;
        if (json != null) {
            ProfileListTask profileListTask = new ProfileListTask(this);
            Type type = profileListTask.getType();
            userArrayList = gson.fromJson(json, type);
        }
        // Gson gives null for a JSON null, so callers always receive a list.
        if (userArrayList == null) {
            userArrayList = new ArrayList<User>();
        }
        // Drops null elements, such as those decoded from a JSON array holding null.
        userArrayList.removeAll(Collections.singleton(null));
        for (User u: userArrayList) {
            u.loaded = true;
        }
        return userArrayList;
    }

    /**
     * Opens the "DEFAULT" encrypted store, then moves the current user's profile out of the plain
     * PrefsUserStore. It is added here before it is removed there, so a failure in between leaves
     * a copy in both stores rather than in neither. Returns true even when no profile was found to
     * move.
     */
    public boolean importUser(Context context, UserSettings currentUser) throws IOException, GeneralSecurityException {
        String dbNameInternal = "DEFAULT";
        prefs = openPreferences(context, dbNameInternal);
        if (prefs == null) {
            return false;
        }

        PrefsUserStore userStore = new PrefsUserStore();
        userStore.openPreferences(context, "DEFAULT");
        User currentUserProfile = userStore.getUser(currentUser.username);
        if (currentUserProfile != null) {
            addUser(currentUserProfile);
            userStore.removeUser(currentUserProfile);
        }
        return true;
    }



    /**
     * The argument, when not null, is used directly as the key alias. Otherwise the newest
     * existing alias with the prefix is used, and failing that a new timestamped alias. Returns
     * that alias, creating the key if it is missing.
     */
    public String getMasterKey(String userId, String dbName) throws IOException, GeneralSecurityException {
        MySymptomsActivity activity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
        String myMasterKeyAlias = null;
        String prefix = "_androidx_security_master_key_";

        if (userId != null) {
            myMasterKeyAlias = userId;
        }
        if (myMasterKeyAlias == null) {
            myMasterKeyAlias = findMasterKeyAlias(prefix);
        }
        if (myMasterKeyAlias == null) {
            Date now = new Date();
            long mils = now.getTime();
            myMasterKeyAlias = prefix + mils;
        }

        try {
            // the key needs user authentication and stays usable for 15 minutes after it
            KeyGenParameterSpec pair = new KeyGenParameterSpec.Builder(myMasterKeyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setUserAuthenticationRequired(true)
                    .setUserAuthenticationValidityDurationSeconds(15*60)
                    .build();
            // The spec asks for a 256-bit AES key in GCM mode. GCM needs no padding. The key is
            // usable for 15*60 = 900 seconds after each user authentication.
            return androidx.security.crypto.MasterKeys.getOrCreate(pair);
        } catch (KeyStoreException e) {
            Log.e(logTag, "getMasterKey KeyStoreException");
            e.printStackTrace();
            // The keystore wraps the real cause, so the cause decides between asking the user to
            // authenticate and resetting the key.
            if (e.getCause() instanceof UserNotAuthenticatedException) {
                Log.e(logTag, "   getMasterKey UserNotAuthenticatedException (inside KeyStoreException)");
                activity.showAuthenticationScreen();
            } else if (e.getCause() instanceof UnrecoverableKeyException) {
                // the key can no longer be used: drop the encrypted files, create a new key and quit
                Log.e(logTag, "   getMasterKey UnrecoverableKeyException (inside KeyStoreException)");
                resetMasterKey(activity, dbName);
                exitApp(activity);
            }
            // Even after handling, the exception is rethrown so the caller does not go on without
            // a key.
            throw e;
        } catch (GeneralSecurityException e) {
            Log.e(logTag, "getMasterKey GeneralSecurityException");
            e.printStackTrace();
            activity.showAuthenticationScreen();
            activity.showAccountSecurityMessage(null);
            throw e;
        } catch (IOException e) {
            Log.e(logTag, "getMasterKey IOException");
            e.printStackTrace();
            // An I/O failure is treated like a lost key: files are dropped, a new key is made and
            // the process ends.
            resetMasterKey(activity, dbName);
            exitApp(activity);
            throw e;
        }
    }



    /**
     * Synchronized on this store, so concurrent opens run one at a time and only one of them sets
     * the prefs field at once.
     */
    public synchronized SharedPreferences openEncryptedPrefs(Context context, String dbName, String userId) throws IOException, GeneralSecurityException {
        MySymptomsActivity activity = (MySymptomsActivity) MySymptomsApplication.getInstance().appContext;
        SharedPreferences prefs;
        String masterKey = getMasterKey(userId, dbName);
        try {
            // The "ESP_" prefix is what deleteEncryptedPrefFiles looks for. Preference keys use
            // AES256-SIV, which encrypts the same key to the same text so lookups work, and values
            // use AES256-GCM.
            prefs = EncryptedSharedPreferences.create("ESP_" + dbName, masterKey, context, PrefKeyEncryptionScheme.AES256_SIV, PrefValueEncryptionScheme.AES256_GCM);
        } catch (UserNotAuthenticatedException e) {
            Log.e(logTag, "UserNotAuthenticatedException");
            activity.showAuthenticationScreen();
            throw e;
        } catch (KeyStoreException e) {
            Log.e(logTag, "KeyStoreException");
            e.printStackTrace();
            if (e.getCause() instanceof UserNotAuthenticatedException) {
                Log.e(logTag, "   UserNotAuthenticatedException (inside KeyStoreException)");
                activity.showAuthenticationScreen();
            } else if (e.getCause() instanceof UnrecoverableKeyException) {
                // the key can no longer be used: drop the encrypted files, create a new key and quit
                Log.e(logTag, "   UnrecoverableKeyException (inside KeyStoreException)");
                resetMasterKey(activity, dbName);
                exitApp(activity);
            }
            throw e;
        } catch (GeneralSecurityException e) {
            Log.e(logTag, "GeneralSecurityException");
            e.printStackTrace();
            activity.showAuthenticationScreen();
            activity.showAccountSecurityMessage(null);
            throw e;
        } catch (IOException e) {
            Log.e(logTag, "IO Exception ");
            e.printStackTrace();
            resetMasterKey(activity, dbName);
            exitApp(activity);
            throw e;
        } catch (Exception e) {
            Log.e(logTag, "****************** Exception ****************** ");
            Log.e(logTag, "e class = " + e.getClass().getName());
            e.printStackTrace();
            throw e;
        }
        // Only reached when the file opened; on any failure the field keeps its earlier value.
        this.prefs = prefs;
        return prefs;

    }

}
