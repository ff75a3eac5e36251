package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import analysis.ReactionEventTypeDao;
import analysis.UserReactionDao;
import analysis.UserRepository;

import app.EncryptedDbAdapter;

import app.cloud.client.UserTokenCache;

import app.model.Account;
import app.model.ReactionType;
import app.model.SymptomType;
import app.model.UserSettings;

import app.ui.dialogs.DialogUtils;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;

import users.User;

import net.sqlcipher.database.SQLiteDatabase;

import report.PrefsUserStore;
import report.UserManager;
import report.UserStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current user session state and account data.
 * Implemented as a lazily created singleton.
 */
public class SessionManager {
    
    // Singleton instance
    private static volatile SessionManager instance;
    
    /**
     * The current authenticated user settings
     */
    private volatile UserSettings currentUser = null;
    
    /**
     * The current user's account ID
     */
    private String accountId = null;
    
    /**
     * The current user's password, which the token request sends as the access token
     */
    private String accountPassword = null;

    // Ready signal: holds collected actions to execute after 'ready'
    private final List pendingRunnables = new ArrayList();
    /**
     * Guards ready and pendingRunnables together, so an action is either queued before notifyReady
     * takes its snapshot or sees ready as true and runs at once; none is lost between the two.
     */
    private final Object lock = new Object();
    /**
     * Set only by notifyReady and reset only by clearSession.
     */
    private boolean ready = false;
    
    /**
     * Gets the singleton instance of SessionManager.
     * 
     * @return SessionManager instance
     */
    public static SessionManager getInstance() {
        // Double-checked locking; relies on instance being volatile so no thread sees a partly
        // built SessionManager.
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    // ========== Ready signal helpers ==========
    /**
     * Registers a runnable to run once the session is ready.
     * Executed immediately if already ready, otherwise queued.
     *
     * @param runnable Action to run on readiness
     */
    public void runWhenReady(final Runnable runnable) {
        // When already ready, the action runs on the calling thread while the lock is held, so a
        // long action blocks other callers.
        synchronized (lock) {
            if (ready) {
                runnable.run();
            } else {
                pendingRunnables.add(runnable);
            }
        }
    }

    /**
     * Builds an Account bound to the current user.
     *
     * @return A new Account wrapper bound to the current user
     */
    public static Account createUserRepository() {
        // The Account receives whatever getCurrentUser returns at this moment, which is null
        // before login or after clearSession.
        return new Account(getInstance().getCurrentUser());
    }

    /**
     * Clears current session references and cached state.
     */
    public void clearSession() {
        synchronized (lock) {
            // Later runWhenReady calls queue again until the next notifyReady; actions already
            // queued are kept.
            ready = false;
        }
        // Clear cached token
        UserTokenCache.getUserInstance().token = null;
        currentUser = null;
        accountId = null;
        accountPassword = null;
    }
    
    /**
     * Gets the current authenticated user.
     * 
     * @return The current user settings or null if not logged in
     */
    public UserSettings getCurrentUser() {
        return currentUser;
    }
    
    /**
     * Gets the current user's password.
     * 
     * @return The password or null if not logged in
     */
    public String getAccountPassword() {
        return accountPassword;
    }
    
    /**
     * Gets the current user's account ID.
     * 
     * @return The account ID or null if not logged in
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Starts or restores a session for the given activity.
     *
     * @param activity Current activity performing login flow
     */
    public void startSession(final AppCompatActivity activity) {
        try {
            // With sync paused, a stored or newly registered local user is used instead of the
            // restore flow.
            if (MySymptomsApplication.syncPaused) {
                loadDefaultUser();
                ((MySymptomsActivity) activity).initializeSession();
            } else {
                // Restore path (may show login UI)
                restoreSession(activity);
            }
        } catch (Exception e) {
            // Exceptions from either path are printed, reported and shown to the user, and never
            // rethrown to the caller.
            e.printStackTrace();

            MySymptomsApplication.getInstance().reportError("Session start exception: " + e.toString());

            final String details = "Session start exception: " + e.toString();

            DialogUtils.reportError(activity, "Error opening app",
                    "App couldn't start your session.\n\nPlease try restarting the app or power cycling your device (turn off and back on again).\n\nIf the problem persists, please contact support below.",
                    details);
        }
    }
    
    /**
     * Marks the current session as ready and runs pending actions.
     */
    public void notifyReady() {
        java.util.List actions = null;
        // Setting ready and copying the queue happen in one locked step. The actions then run
        // outside the lock in registration order, so a slow action does not block threads calling
        // runWhenReady.
        synchronized (lock) {
            ready = true;
            actions = new java.util.ArrayList(pendingRunnables);
            pendingRunnables.clear();
        }
        for (Runnable r : (java.util.List<Runnable>) actions) {
            r.run();
        }
    }
    
    /**
     * Saves the current user to the database.
     */
    public void saveCurrentUser() {
        // Does nothing without a current user, so a null record is never written.
        if (currentUser == null) return;
        
        Account account = SessionManager.createUserRepository();
        UserRepository userDao = new UserRepository(
            EncryptedDbAdapter.getInstance().getDatabase(),
            account
        );
        
        userDao.saveUserInTransaction(currentUser, true);
    }
    
    /**
     * Fetches the latest user record from the database into the current session.
     */
    public void refreshCurrentUser() {
        if (currentUser != null) {
            SQLiteDatabase db = EncryptedDbAdapter.getInstance().getDatabase();
            Account account = createUserRepository();
            UserRepository userLocal = new UserRepository(db, account);
            // Replaces the in-memory user with the stored copy, which discards any unsaved
            // in-memory changes.
            currentUser = userLocal.findById(currentUser.id);
        }
    }
    
    /**
     * Sets the current user and saves it to the database.
     *
     * @param _user The user to set as current
     */
    public void setCurrentUser(final UserSettings _user) {
        // Null is ignored rather than clearing the user; clearSession ends a session.
        if (_user == null) return;
        
        currentUser = _user;
        
        // currentUser is assigned first so this Account is bound to the new user.
        Account account = SessionManager.createUserRepository();
        UserRepository userDao = new UserRepository(
            EncryptedDbAdapter.getInstance().getDatabase(),
            account
        );
        
        userDao.saveUserInTransaction(_user, true);
    }

    /**
     * Sets the in-memory current user without persisting to the database.
     *
     * @param _user The user to set as current (in-memory only)
     */
    public void setCurrentUserWithoutSave(final UserSettings _user) {
        currentUser = _user;
    }
    
    /**
     * Sets the current user's password.
     * 
     * @param accountPasswordValue The password to set
     */
    public void setAccountPassword(final String accountPasswordValue) {
        this.accountPassword = accountPasswordValue;
    }
    
    /**
     * Sets the current user's account ID.
     * 
     * @param accountIdValue The account ID to set
     */
    public void setAccountId(final String accountIdValue) {
        this.accountId = accountIdValue;
    }
    
    /**
     * Opens the database for the given user and completes the login once it is open.
     * 
     * @param activity The activity context
     * @param _user The user to open
     */
    public void openAccount(final AppCompatActivity activity, final User _user) throws IOException, GeneralSecurityException {
        User user = _user;
        MySymptomsActivity mySymptoms = (MySymptomsActivity) activity;
        SharedPreferences pref = MySymptomsApplication.getInstance().getUserPreferences(_user);
        UserStore ps = MySymptomsApplication.getInstance().getPreferenceStore();

        // If either preference source is missing, the call returns without showing the overlay or
        // opening the database.
        if( ps != null && pref != null ) {
            // The overlay stays up until finishLogin runs when the asynchronous open completes.
            mySymptoms.scheduleOverlay();

            EncryptedDbAdapter ac = EncryptedDbAdapter.getInstance();

            SessionManager staticThis = this;
            ac.openOrCreateAsync(activity, user.username, user.password,
                    () -> staticThis.finishLogin(mySymptoms, ac, activity, ps, user));
        }
    }

    /**
     * Completion callback of openOrCreateAsync. It ends in an error dialog, the settings screen,
     * or a finished login with ready signalled.
     */
    private void finishLogin(final MySymptomsActivity mySymptoms, EncryptedDbAdapter ac, final AppCompatActivity activity, final UserStore ps, final User user) {
        try {
            // Hidden first so that any error dialog shown below is not covered by it.
            mySymptoms.hideLoadingOverlay();

            if( ac.getDatabase() == null || ac.getDatabase().isOpen() == false ) {
                final String details = "App couldn't open diary database.\n\nError code: US-1";

                DialogUtils.reportError(activity, "Error opening app",
                        "App couldn't open your diary database.\n\nPlease try restarting the app or power cycling your device (turn off and back on again).\n\nIf the problem persists, please contact support below.",
                        details);
                return;
            }

            // The key is stored only after the database is confirmed open with these credentials.
            ps.updateDatabaseKey(ac, user.username, user.password);

            // The lookup is by username, so no Account is needed here.
            UserRepository repo = new UserRepository(ac.getDatabase(), null);
            UserSettings existing = repo.findByUsername(user.username);

            if( existing == null ) {
                // No stored settings for this user, so the session is not marked ready and the
                // user is sent to settings.
                mySymptoms.showSettingsFragment(false);
            }
            else {
                setAccountId(existing.username);
                setAccountPassword(existing.accessToken);
                mySymptoms.finishLogin();
                // Signalled after the activity has finished login, so queued actions run against a
                // completed login.
                notifyReady();
            }
        } catch( Exception e) {
            // Any failure after the open check lands here, and ready is never signalled.
            e.printStackTrace();

            MySymptomsApplication.getInstance().reportError("US-2 exception: " + e.toString());

            final String details = "Login US-2 exception: " + e.toString();

            DialogUtils.reportError(activity, "Login issue",
                    "Sorry - there's a problem with your account.\n\nPlease contact support@diary.example for assistance and quote US-2 along with your username.",
                    details);
        }
    }

    /**
     * Uses the first existing user or creates a default one.
     */
    private void loadDefaultUser() {
        EncryptedDbAdapter ac = EncryptedDbAdapter.getInstance();

        UserRepository userDao = new UserRepository(
                ac.getDatabase(),
                SessionManager.createUserRepository()
        );

        // Fetch existing users
        ArrayList<UserSettings> existingUsers = userDao.getAllUsers();

        // Use first user as current
        UserSettings defaultUser;
        // The first stored user becomes current. Otherwise a new user named "You" is registered
        // with empty remaining fields.
        if (existingUsers.size() > 0) {
            defaultUser = existingUsers.get(0);
            // Held in memory only; no extra save is made here.
            setCurrentUserWithoutSave(defaultUser);
        } else {
            defaultUser = userDao.registerNewUser("You", "", "");
            setCurrentUserWithoutSave(defaultUser);
        }

        // Ensure a ReactionType exists for each EventType for the current user
        seedReactionTypes();
    }

    /**
     * Inserts a reaction type for each symptom type that has no row yet, matching by type id only.
     * It copies the built-in, visible and tracked flags and the position. Running it again adds
     * nothing for types already covered.
     */
    private void seedReactionTypes() {
        ReactionEventTypeDao eventTypes = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), createUserRepository());
        UserReactionDao reactionTypes = new UserReactionDao(EncryptedDbAdapter.getInstance().getDatabase());

        ArrayList<SymptomType> all = eventTypes.queryWhere("");
        for (int i = 0; i < all.size(); i++) {
            SymptomType et = all.get(i);

            ArrayList<ReactionType> existing = reactionTypes.queryReactions("reactioneventtype_id=" + et.id);
            if (existing.size() < 1) {
                ReactionType rt = new ReactionType();
                rt.symptomTypeId = et.id;
                rt.userId = getCurrentUser().id;
                rt.isBuiltIn = et.isBuiltIn;
                rt.isVisible = et.isVisible;
                rt.isTracked = et.isTracked;
                rt.position = et.position;
                reactionTypes.insertInTransaction(rt);
            }
        }
    }

    /**
     * Restores the previous session from the cached users.
     * 
     * @param activity The activity requiring the current user
     */
    private void restoreSession(final AppCompatActivity activity) throws IOException, GeneralSecurityException {
        MySymptomsActivity mySymptoms = (MySymptomsActivity) activity;
        UserManager um = new UserManager(activity);
        String defaultUser = um.getDefaultLoginUser();
        ArrayList<User> cachedUsers = um.loadAllUsers();

        // Nothing is cached, so the user goes to settings without the current session being
        // cleared.
        if(cachedUsers == null || cachedUsers.size() == 0) {
            // No accounts
            mySymptoms.showSettingsFragment(false);
            return;
        }

        // Clear session data before checking the default user.
        clearSession();

        // No default login user is recorded, so the first cached user decides the path. Any other
        // name falls through to settings.
        if (defaultUser == null) {
            // Use the first available user
            User u = null;

            if( cachedUsers.size() > 0 ) {
                u = cachedUsers.get(0);
            }

            // Matched case-insensitively; the sync screen gets the "DEFAULT" private preferences
            // and the full cached list.
            if( u != null && u.username != null && u.username.equalsIgnoreCase("You")) {
                SharedPreferences pref = activity.getSharedPreferences("DEFAULT", Context.MODE_PRIVATE);
                mySymptoms.showSyncFragment(u, pref, cachedUsers);
                return;
            }

            if( u != null && u.username != null && u.username.equalsIgnoreCase("Your")) {
                // Open without a password
                UserStore uPref = new PrefsUserStore();

                // The password is forced to null before both the open and the key update.
                u.password = null;

                EncryptedDbAdapter data = uPref.openDatabase(u.username, u.password);
                uPref.updateDatabaseKey(data, u.username, u.password);
                setAccountId(null);
                setAccountPassword(null);
                // Here ready is signalled before finishLogin, the reverse of the order in the
                // asynchronous path.
                notifyReady();
                mySymptoms.finishLogin();
                return;
            }
        }
        else {
            // Found default username
            User u = um.findCachedUser(defaultUser);

            // Only a cached user kept logged in is opened; other users fall through to settings.
            if( u != null && u.keepLoggedIn == 1 ) {
                // try and open database with this user.
                openAccount(activity, u);
                // openAccount returns before the database is open; the rest of login happens in
                // finishLogin.
                return;
            }
        }

        // Reached only when no branch above returned.
        mySymptoms.showSettingsFragment(false);
    }
}
