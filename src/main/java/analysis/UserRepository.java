/*
 * Stores user accounts in the user table and keeps them in step with JSON received from a server.
 * Reads (findUser, findByUsername, getAllUsers) map each row into UserSettings and pass the
 * password column through decrypt; writes (insert, update) encrypt accessToken into that column
 * with the same fixed AES key from buildKey. Throughout, syncStatus 0 marks a row changed locally
 * and waiting for upload, which getPendingUploads picks up, while 1 marks server-confirmed data,
 * which is what getLastModified counts. The session field supplies the id or uuid that
 * updateFromJson, replace, getLastModified and getPendingUploads act on, and registerNewUser
 * replaces it after it makes the new user current.
 */
package analysis;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.Account;
import app.model.SyncEntity;
import app.model.SymptomType;
import app.model.UserSettings;
import report.IngestedItemSaver;

/**
 * Data access object for the {@code user} table.
 *
 * <p>Passwords are stored AES-encrypted with a key compiled into the app, see
 * {@link #decrypt}, {@link #encrypt} and {@link #buildKey()}.
 */
public class UserRepository implements ServingSizeStore {

    /** The account this repository runs under. */
    private Account session;

    /** Raw SQLite connection to the encrypted database. */
    private SQLiteDatabase db;

    /**
     * Neither argument is checked; the sync methods assume session carries the id and uuid of a
     * row in the user table.
     */
    public UserRepository(SQLiteDatabase db, Account session) {
        this.db = db;
        this.session = session;
    }

    /**
     * Decrypts a Base64-encoded AES ciphertext produced by {@link #encrypt(String)}.
     *
     * @param result Base64-encoded ciphertext.
     * @return the plaintext string, or {@code null} if {@code result} is {@code null}.
     */
    public static String decrypt(String result) {
        // A null input returns null, so a row whose password column is null reads back as a null
        // password.
        if (result == null) return null;
        byte[] raw = Base64.decode(result, Base64.DEFAULT);
        SecretKeySpec skeySpec = new SecretKeySpec(buildKey(), "AES");
        byte[] decrypted = null;
        Cipher cipher;
        try {
            // Both encrypt and decrypt request the bare "AES" transformation, so the provider's
            // default mode and padding apply; both methods must keep the same transformation and
            // key, or stored values can no longer be read back.
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(raw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(decrypted);
    }

    /**
     * Encrypts a plaintext string with AES and returns the result as Base64.
     *
     * @param value Plaintext to encrypt.
     * @return Base64-encoded AES ciphertext, or {@code null} on error.
     */
    public static String encrypt(String value) {
        if (value == null) return null;
        String ret = null;
        SecretKeySpec skeySpec = new SecretKeySpec(buildKey(), "AES");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // getBytes uses the platform default charset, and decrypt rebuilds the string with the
            // same default, so a round trip on one device gives back the original text.
            ret = Base64.encodeToString(cipher.doFinal(value.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Core user-lookup helper; queries {@code user} with {@code selection} and maps the
     * first row to a {@link UserSettings} object.
     *
     * <p>The password is automatically decrypted with {@link #decrypt(String)}.
     *
     * @param selection SQL WHERE clause, e.g. {@code "_id=42"}.
     * @return the populated {@link UserSettings}, or {@code null} if not found.
     */
    private UserSettings findUser(String selection) {
        // The query is DISTINCT and only the first row is mapped; selection is pasted into SQL as
        // given, so callers must build or escape it themselves, as findByUuid and findById do.
        UserSettings ret = null;

        Cursor c = db.query(true, "user", new String[]{"_id", "lastmodified", "syncstatus", "deleted", "analysiswindow",
        "hint", "loginattempts", "loginenabled","showtipa", "showtipb", "username", "firstname", "lastname", "password",
        "email", "uuid", "useradttribs", "alwaysask", "alwaysshare", "analyticsoptedin", "dataoptedin", "lastsuccessfulsync"},
                selection,
                null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                long lastModified = c.getLong(c.getColumnIndex("lastmodified"));
                int syncStatus = c.getInt(c.getColumnIndex("syncstatus"));
                boolean deleted = c.getInt(c.getColumnIndex("deleted"))==0?false:true;
                // Several columns map to differently named fields: analysiswindow to goalType,
                // hint to timezone, loginattempts to birthYear, loginenabled to dayStartHour,
                // showtipa to dayEndHour, showtipb to reminderMinutes; update and insert use the
                // same pairs.
                int goalType = c.getInt(c.getColumnIndex("analysiswindow"));
                String timezone = c.getString(c.getColumnIndex("hint"));
                int birthYear = c.getInt(c.getColumnIndex("loginattempts"));
                int dayStartHour = c.getInt(c.getColumnIndex("loginenabled"));
                int dayEndHour = c.getInt(c.getColumnIndex("showtipa"));
                int reminderMinutes = c.getInt(c.getColumnIndex("showtipb"));
                String username = c.getString(c.getColumnIndex("username"));
                String firstName = c.getString(c.getColumnIndex("firstname"));
                String lastName = c.getString(c.getColumnIndex("lastname"));
                String password = c.getString(c.getColumnIndex("password"));
                String email = c.getString(c.getColumnIndex("email"));
                String uuid = c.getString(c.getColumnIndex("uuid"));
                String userAttribs = c.getString(c.getColumnIndex("useradttribs"));
                boolean alwaysAsk = (c.getInt(c.getColumnIndex("alwaysask"))==0)?false:true;
                boolean alwaysShare = (c.getInt(c.getColumnIndex("alwaysshare"))==0)?false:true;
                boolean analyticsOptedIn = (c.getInt(c.getColumnIndex("analyticsoptedin"))==0)?false:true;
                boolean dataOptedIn = (c.getInt(c.getColumnIndex("dataoptedin"))==0)?false:true;
                long lastSuccessfulSync = c.getLong(c.getColumnIndex("lastsuccessfulsync"));

                // The stored ciphertext is decrypted here, so the constructor receives the
                // plaintext.
                password = decrypt(password);

                // lastmodified holds milliseconds since the epoch and becomes a Date again here.
                ret = new
                        UserSettings(id,new Date(lastModified),syncStatus,deleted,goalType,timezone,birthYear,dayStartHour,dayEndHour,reminderMinutes,
                        username,firstName,lastName,password,email,uuid,userAttribs,alwaysAsk,alwaysShare,analyticsOptedIn,dataOptedIn, lastSuccessfulSync);
            }
            c.close();
        }

        return ret;
    }

    /** Parses only the id and modification date of a user JSON object. */
    private UserSettings parseHeader(JSONObject jObject) throws JSONException {
        // Reads only the uuid, taken from "id", and lastModified; getString and getLong throw
        // JSONException on a missing key, which ends the loop in the callers.
        UserSettings ret = new UserSettings();
        ret.uuid = jObject.getString("id");
        ret.lastModified = new Date(jObject.getLong("lastModified"));
        return ret;
    }

    public static byte[] buildKey() {
        // Joins a fixed prefix, keyPrefix() (which itself ends with keyCore()), and keySuffix()
        // into one Base64 string and decodes it into the raw AES key bytes; changing any piece
        // changes the key and makes every stored password unreadable.
        String key = "Qpd+" + keyPrefix();
        return Base64.decode(key + keySuffix(), Base64.DEFAULT);
    }

    private static String keyPrefix() {
        return "dilK2i5"+keyCore();
    }

    private static String keySuffix() {
        return "DV9I0WCMXdk=";
    }

    private static String keyCore() {
        return "CbCHB4TScO8UME9QFMANe";
    }

    /**
     * Applies local modification metadata fields and persists the user.
     * Setting {@code lastModified} to the current time and {@code syncStatus} to 0
     * marks the record as dirty for the next sync push.
     *
     * <p>Password is encrypted before persisting (delegates to {@link #update(app.model.SyncEntity)}).
     */
    public boolean saveUser(UserSettings user, boolean changedLocally) {
        // With changedLocally false, the caller's lastModified and syncStatus are stored
        // unchanged, for example when saving data that came from the server.
        if (changedLocally) {
            user.lastModified = new Date();
            user.syncStatus = 0;
        }
        // Password encryption happens inside update()
        return update(user);
    }

    /**
     * Saves a user inside a database transaction.
     *
     * @return {@code true} on success.
     */
    public boolean saveUserInTransaction(UserSettings user, boolean changedLocally) {
        // If saveUser returns false without throwing, the transaction is still committed and false
        // is returned; an exception rolls it back.
        boolean ret = false;

        EncryptedDbAdapter.beginTx(db);
        try {
            ret = saveUser(user,changedLocally);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Merges server-side user JSON into the local user row identified by {@code session.id}.
     */
    public boolean updateFromJson(SyncEntity jObject) throws JSONException {
        // Server fields are copied onto the existing local row, so local-only fields such as
        // goalType, timezone, the hour settings and the password keep their local values.
        UserSettings user = parseUserJson(jObject.json);
        UserSettings localUser = findById(session.id);
        localUser.uuid = user.uuid;
        localUser.username = user.username;
        localUser.firstName = user.firstName;
        localUser.lastName = user.lastName;
        // The email is only taken over when a last name was sent
        if (user.lastName != null) {
            localUser.email = user.email;
        }
        localUser.lastModified = user.lastModified;
        localUser.deleted = user.deleted;
        localUser.alwaysAsk = user.alwaysAsk;
        localUser.alwaysShare = user.alwaysShare;
        localUser.analyticsOptedIn = user.analyticsOptedIn;
        localUser.dataOptedIn = user.dataOptedIn;
        localUser.userAttribs = user.userAttribs;
        // Marking the row as synced keeps getPendingUploads from sending this server data back.
        localUser.syncStatus = 1;

        return update(localUser);
    }

    @Override
    public ArrayList parseObjects(JSONObject jUser) {
        ArrayList ret = new ArrayList();

        try {
            // A missing "objects" array yields an empty list, and a bad entry partway through
            // stops parsing and returns the entries read before it.
            JSONArray jUsers = jUser.getJSONArray("objects");
            for (int i=0; i<jUsers.length(); i++) {
                JSONObject next = (JSONObject) jUsers.get(i);
                UserSettings usr = parseHeader(next);
                if (usr != null) {
                    // The full JSON object is kept on the header so that insertJson, replace or
                    // updateFromJson can later parse the whole user from item.json.
                    usr.json = next;
                    ret.add(usr);
                }
            }
        } catch (JSONException ex) {}

        return ret;
    }

    @Override
    public ArrayList parseSuccess(JSONObject jUser) {
        // Works like parseObjects but reads the "success" array and does not attach the JSON.
        ArrayList ret = new ArrayList();

        try {
            JSONArray jUsers = jUser.getJSONArray("success");
            for (int i=0; i<jUsers.length(); i++) {
                JSONObject next = (JSONObject) jUsers.get(i);
                UserSettings usr = parseHeader(next);
                ret.add(usr);
            }
        } catch (JSONException ex) {}

        return ret;
    }

    @Override
    public boolean update(SyncEntity item) {
        boolean ret = false;

        // The item must be a UserSettings, and its lastModified must be non-null for getTime
        // below.
        UserSettings user = (UserSettings)item;

        ContentValues data = new ContentValues();
        data.put("lastmodified", user.lastModified.getTime());
        data.put("syncstatus", user.syncStatus);
        data.put("deleted", user.deleted);
        data.put("analysiswindow", user.goalType);
        data.put("hint", user.timezone);
        data.put("loginattempts", user.birthYear);
        data.put("loginenabled",user.dayStartHour);
        data.put("showtipa",user.dayEndHour);
        data.put("showtipb",user.reminderMinutes);
        data.put("username",user.username);
        data.put("firstname",user.firstName);
        data.put("lastname",user.lastName);
        // accessToken is encrypted into the password column, which findUser decrypts again; a null
        // token stores null.
        data.put("password", UserRepository.encrypt(user.accessToken));
        data.put("email",user.email);
        data.put("uuid",user.uuid);
        data.put("useradttribs",user.userAttribs);
        data.put("alwaysask",user.alwaysAsk);
        data.put("alwaysshare",user.alwaysShare);
        data.put("analyticsoptedin",user.analyticsOptedIn);
        data.put("dataoptedin",user.dataOptedIn);
        data.put("lastsuccessfulsync",user.lastSyncTime);
        try {
            // True means at least one row with this _id changed; an id that matches no row returns
            // false.
            if (db.update("user", data, "_id=" + user.id, null) > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    @Override
    public Date getLastModified() {
        // With no matching row the result stays 0, giving a Date at the epoch; a row with
        // syncstatus 0 does not count, so a locally edited user also yields the epoch.
        long lastModified = 0;
        String strSQL = "SELECT lastmodified FROM user WHERE _id=" + session.id + " AND syncstatus = 1 ORDER BY lastmodified DESC " +
                "LIMIT 1";
        // This query goes through the EncryptedDbAdapter singleton's database rather than the db
        // field.
        Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(strSQL,null);
        if (c.moveToFirst()) {
            lastModified = c.getLong(0);
        }
        c.close();
        return new Date(lastModified);
    }

    @Override
    public long insertJson(SyncEntity item) throws JSONException {
        // parseUserJson sets syncStatus to 1 and lastModified from the JSON; fields it does not
        // read keep the defaults of a new UserSettings.
        UserSettings user = parseUserJson(item.json);
        return insert(user);
    }

    @Override
    public SyncEntity findByUuid(String itemUuid) {
        // sqlEscapeString wraps the value in single quotes and doubles any quotes inside; a null
        // uuid becomes the text "null", so it matches a stored "null" string, not SQL NULL.
        return findUser("uuid=" + DatabaseUtils.sqlEscapeString(String.valueOf(itemUuid)));
    }

    @Override
    public boolean replace(SyncEntity localItem, SyncEntity serverItem) throws JSONException {
        // Overwrite the local user row with the item's JSON data, then refresh the session
        UserSettings user = parseUserJson(serverItem.json);
        if (user != null) {
            // The same merge as in updateFromJson: local-only fields keep their values, and the
            // row ends up marked as synced.
            UserSettings localUser = findById(session.id);
            localUser.uuid = user.uuid;
            localUser.username = user.username;
            localUser.firstName = user.firstName;
            localUser.lastName = user.lastName;
            if (user.lastName != null) {
                localUser.email = user.email;
            }
            localUser.lastModified = user.lastModified;
            localUser.deleted = user.deleted;
            localUser.alwaysAsk = user.alwaysAsk;
            localUser.alwaysShare = user.alwaysShare;
            localUser.analyticsOptedIn = user.analyticsOptedIn;
            localUser.dataOptedIn = user.dataOptedIn;
            localUser.userAttribs = user.userAttribs;
            localUser.syncStatus = 1;

            update(localUser);
        }

        // Refresh the session's current user
        SessionManager.getInstance().refreshCurrentUser();

        // Always returns true; a failed update is not reported to the caller.
        return true;
    }

    /**
     * Inserts a user row without a transaction wrapper.
     *
     * <p>Password is encrypted with the same key as {@link #update} so it can be decrypted
     * on subsequent reads regardless of whether the insert or update path was used.
     *
     * @return new row id, or {@code -1} on error or null item.
     */
    public long insert(SyncEntity item) {
        long ret = -1;

        if (item == null) {
            return ret;
        }

        UserSettings user = (UserSettings)item;

        ContentValues data = new ContentValues();
        // lastModified must be non-null here, as in update.
        data.put("lastmodified", user.lastModified.getTime());
        data.put("syncstatus", user.syncStatus);
        data.put("deleted", user.deleted);
        data.put("analysiswindow", user.goalType);
        data.put("hint", user.timezone);
        data.put("loginattempts", user.birthYear);
        data.put("loginenabled",user.dayStartHour);
        data.put("showtipa",user.dayEndHour);
        data.put("showtipb",user.reminderMinutes);
        data.put("username",user.username);
        data.put("firstname",user.firstName);
        data.put("lastname",user.lastName);
        data.put("password", UserRepository.encrypt(user.accessToken));
        data.put("email",user.email);
        data.put("uuid",user.uuid);
        data.put("useradttribs",user.userAttribs);
        data.put("alwaysask",user.alwaysAsk);
        data.put("alwaysshare",user.alwaysShare);
        data.put("analyticsoptedin",user.analyticsOptedIn);
        data.put("dataoptedin",user.dataOptedIn);
        data.put("lastsuccessfulsync",user.lastSyncTime);
        try {
            // db.insert returns -1 when the row is rejected, and ret also stays -1 if an exception
            // is caught.
            ret = db.insert("user", null, data);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Inserts a user row inside a database transaction.
     *
     * @return new row id or {@code -1} on failure.
     */
    public long insertInTransaction(UserSettings user) {
        // Same commit behaviour as saveUserInTransaction: a -1 from insert still commits, and an
        // exception rolls back.
        long ret = -1;

        EncryptedDbAdapter.beginTx(db);
        try {
            ret = insert(user);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return ret;
    }

    /**
     * Creates a local user account without a UUID.
     *
     * <p>The {@code isFirstLogin} flag is set to {@code false}; the {@code firstTime}
     * sub-object inside {@code userAttribs} starts with all flags {@code true}.
     */
    public UserSettings createLocalUser(String name, String password, String email) {
        UserSettings ret = new UserSettings();

        // syncStatus 1 keeps getPendingUploads from offering this user, and the lastModified of
        // epoch 0 means any server version is newer.
        ret.syncStatus = 1;
        Date lastModified = new Date();
        lastModified.setTime(0);
        ret.lastModified = lastModified;
        ret.username = name;
        ret.accessToken = password;
        ret.email = email;
        // goalType 48 and dayEndHour 1 are the same starting values registerNewUser uses.
        ret.goalType = 48;
        ret.dayEndHour = 1;
        ret.dataOptedIn = true;
        ret.alwaysAsk = true;
        ret.alwaysShare = false;
        ret.analyticsOptedIn = false;
        JSONObject jAttribs = new JSONObject();
        try {
            // On a new key accumulate acts like put, giving
            // {"isFirstLogin":false,"firstTime":{...three true flags}}.
            jAttribs.accumulate("isFirstLogin",false);
            JSONObject jFirstTime = new JSONObject();
            jFirstTime.accumulate("firstTime_OrganizerSearch",true);
            jFirstTime.accumulate("firstTime_IngredientQuantityDialog",true);
            jFirstTime.accumulate("firstTime_QuantityDialog",true);
            jAttribs.accumulate("firstTime",jFirstTime);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ret.userAttribs = jAttribs.toString();

        ret.uuid = null;
        // id is -1 if the insert fails; unlike registerNewUser, this does not change the session
        // or copy symptom types, the analysis config or the factory items.
        ret.id = insertInTransaction(ret);

        return ret;
    }

    /**
     * Registers a new user account with a generated UUID.
     *
     * <p>On registration this method:
     * <ol>
     *   <li>Persists the user row and sets it as the session's current user.</li>
     *   <li>Copies all {@code user_id = 0} symptom-type rows to the new user's id.</li>
     *   <li>Calls {@link AnalysisConfigRepository#getOrCreate} for the new user.</li>
     *   <li>Copies the factory items to the user via
     *       {@link report.IngestedItemSaver#copyFactoryItemsToUser()}.</li>
     * </ol>
     *
     * <p>The {@code isFirstLogin} flag is set to {@code true} here, unlike the local-user path.
     *
     * @return the newly created {@link UserSettings} with its generated uuid and id.
     */
    public UserSettings registerNewUser(String username, String accessToken, String email) {
        UserSettings ret = new UserSettings();

        // syncStatus 0 makes getPendingUploads return this user on the next sync; dataOptedIn
        // starts false here, while createLocalUser sets it true.
        ret.syncStatus = 0;
        Date lastModified = new Date();
        lastModified.setTime(0);
        ret.lastModified = lastModified;
        ret.username = username;
        ret.accessToken = accessToken;
        ret.email = email;
        ret.goalType = 48;
        ret.dayEndHour = 1;
        ret.dataOptedIn = false;
        ret.alwaysAsk = true;
        ret.alwaysShare = false;
        ret.analyticsOptedIn = false;
        JSONObject jAttribs = new JSONObject();
        try {
            jAttribs.accumulate("isFirstLogin",true);
            JSONObject jFirstTime = new JSONObject();
            jFirstTime.accumulate("firstTime_OrganizerSearch",true);
            jFirstTime.accumulate("firstTime_IngredientQuantityDialog",true);
            jFirstTime.accumulate("firstTime_QuantityDialog",true);
            jAttribs.accumulate("firstTime",jFirstTime);
            // The country comes from the device's default locale, for example "US" for an English
            // (United States) locale.
            jAttribs.accumulate("country", Locale.getDefault().getCountry());
            // A username equal to "You" or "Your", ignoring case, gets no userType key; any other
            // name gets userType 1.
            if (username.equalsIgnoreCase("You") || username.equalsIgnoreCase("Your")) {

            } else {
                jAttribs.put("userType",1);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        ret.userAttribs = jAttribs.toString();

        // A random UUID is assigned before the insert so the row has a sync identity from the
        // start.
        ret.uuid = java.util.UUID.randomUUID().toString();
        long id = insertInTransaction(ret);
        ret.id = id;
        SessionManager.getInstance().setCurrentUserWithoutSave(ret);
        // The session is replaced only after the new user is made current, and the DAOs created
        // below receive this new session.
        session = SessionManager.createUserRepository();
        // Copy built-in symptom types to the new user
        ReactionEventTypeDao ret_dao = new ReactionEventTypeDao(db,session);
        // Rows with user_id = 0 act as templates; each is copied with groupId set to the new
        // user's id, keeping the template's uuid, flags and position.
        ArrayList allVets = ret_dao.queryWhere("user_id = 0");
        Iterator it = allVets.iterator();
        while (it.hasNext()) {
            SymptomType et = (SymptomType)it.next();
            SymptomType userRet = new SymptomType();
            userRet.name = et.name;
            userRet.groupId = ret.id;
            userRet.uuid = et.uuid;
            userRet.isBuiltIn = et.isBuiltIn;
            userRet.isVisible = et.isVisible;
            userRet.isTracked = et.isTracked;
            userRet.position = et.position;
            userRet.isSymptom = et.isSymptom;
            userRet.lastModified = new Date();
            // The copies get the current time and syncStatus 0, so they count as local changes,
            // and each is inserted in its own transaction.
            userRet.syncStatus = 0;
            ret_dao.insertInTransaction(userRet);
        }
        AnalysisConfigRepository gm_dao = new AnalysisConfigRepository(db,session);
        gm_dao.getOrCreate(-1,ret.id);

        // Copy the factory items to the new user inside a transaction on the shared database
        try {
            // This transaction runs on the singleton's database while IngestedItemSaver is given
            // db; on an exception the copy is rolled back but registration still returns the new
            // user.
            EncryptedDbAdapter.beginTx(EncryptedDbAdapter.getInstance().getDatabase());
            IngestedItemSaver ingestedItemSaver = new IngestedItemSaver(db, session);
            ingestedItemSaver.copyFactoryItemsToUser();
            EncryptedDbAdapter.getInstance().getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            EncryptedDbAdapter.getInstance().getDatabase().endTransaction();
        }

        return ret;
    }

    public boolean deleteById(long id) {
        boolean ret = false;

        try {
            // The id is concatenated as a number; true only when a row was removed.
            if (db.delete("user", "_id="+id, null) > 0) {
                ret = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    public UserSettings findById(long id) {
        // Returns null when no row has this id.
        return findUser("_id="+id);
    }

    public ArrayList getAllUsers() {
        ArrayList ret = new ArrayList();

        // Every row is returned in _id order, without DISTINCT, and each password is decrypted in
        // turn.
        Cursor c = db.query("user", new String[]{"_id", "lastmodified", "syncstatus", "deleted", "analysiswindow",
        "hint", "loginattempts", "loginenabled","showtipa", "showtipb", "username", "firstname", "lastname", "password",
        "email", "uuid", "useradttribs", "alwaysask", "alwaysshare", "analyticsoptedin", "dataoptedin", "lastsuccessfulsync"},
                null,
                null, null, null, "_id");
        if (c != null) {
            if (c.moveToFirst()) {
                // getCount is the row count, so the loop visits each row once.
                int numCols = c.getCount();
                for (int i=0; i < numCols; i++) {
                    long id = c.getLong(c.getColumnIndex("_id"));
                    long lastModified = c.getLong(c.getColumnIndex("lastmodified"));
                    int syncStatus = c.getInt(c.getColumnIndex("syncstatus"));
                    boolean deleted = c.getInt(c.getColumnIndex("deleted"))==0?false:true;
                    int goalType = c.getInt(c.getColumnIndex("analysiswindow"));
                    String timezone = c.getString(c.getColumnIndex("hint"));
                    int birthYear = c.getInt(c.getColumnIndex("loginattempts"));
                    int dayStartHour = c.getInt(c.getColumnIndex("loginenabled"));
                    int dayEndHour = c.getInt(c.getColumnIndex("showtipa"));
                    int reminderMinutes = c.getInt(c.getColumnIndex("showtipb"));
                    String username = c.getString(c.getColumnIndex("username"));
                    String firstName = c.getString(c.getColumnIndex("firstname"));
                    String lastName = c.getString(c.getColumnIndex("lastname"));
                    String password = decrypt(c.getString(c.getColumnIndex("password")));
                    String email = c.getString(c.getColumnIndex("email"));
                    String uuid = c.getString(c.getColumnIndex("uuid"));
                    String userAttribs = c.getString(c.getColumnIndex("useradttribs"));
                    boolean alwaysAsk = (c.getInt(c.getColumnIndex("alwaysask"))==0)?false:true;
                    boolean alwaysShare = (c.getInt(c.getColumnIndex("alwaysshare"))==0)?false:true;
                    boolean analyticsOptedIn = (c.getInt(c.getColumnIndex("analyticsoptedin"))==0)?false:true;
                    boolean dataOptedIn = (c.getInt(c.getColumnIndex("dataoptedin"))==0)?false:true;
                    long lastSuccessfulSync = c.getLong(c.getColumnIndex("lastsuccessfulsync"));

                    UserSettings next =
                     new UserSettings(id,new Date(lastModified),syncStatus,deleted,goalType,timezone,birthYear,dayStartHour,dayEndHour,reminderMinutes,
                             username,firstName,lastName,password,email,uuid,userAttribs,alwaysAsk,alwaysShare,analyticsOptedIn,dataOptedIn, lastSuccessfulSync);
                    ret.add(next);

                    c.moveToNext();
                }
            }
            c.close();
        }
        return ret;
    }

    public  UserSettings findByUsername(String username) {
        UserSettings ret = null;

        // The name is bound as a parameter and compared case-insensitively; if several rows match,
        // ordering by _id makes the lowest id win.
        Cursor c = db.query(true, "user", new String[]{"_id", "lastmodified", "syncstatus", "deleted", "analysiswindow",
        "hint", "loginattempts", "loginenabled","showtipa", "showtipb", "username", "firstname", "lastname", "password",
        "email", "uuid", "useradttribs", "alwaysask", "alwaysshare", "analyticsoptedin", "dataoptedin", "lastsuccessfulsync"},
                "username=? COLLATE NOCASE",
                new String[]{String.valueOf(username)}, null, null, "_id", null);
        if (c != null) {
            if (c.moveToFirst()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                long lastModified = c.getLong(c.getColumnIndex("lastmodified"));
                int syncStatus = c.getInt(c.getColumnIndex("syncstatus"));
                boolean deleted = c.getInt(c.getColumnIndex("deleted"))==0?false:true;
                int goalType = c.getInt(c.getColumnIndex("analysiswindow"));
                String timezone = c.getString(c.getColumnIndex("hint"));
                int birthYear = c.getInt(c.getColumnIndex("loginattempts"));
                int dayStartHour = c.getInt(c.getColumnIndex("loginenabled"));
                int dayEndHour = c.getInt(c.getColumnIndex("showtipa"));
                int reminderMinutes = c.getInt(c.getColumnIndex("showtipb"));
                String firstName = c.getString(c.getColumnIndex("firstname"));
                String lastName = c.getString(c.getColumnIndex("lastname"));
                String email = c.getString(c.getColumnIndex("email"));
                String password = decrypt(c.getString(c.getColumnIndex("password")));
                String uuid = c.getString(c.getColumnIndex("uuid"));
                String userAttribs = c.getString(c.getColumnIndex("useradttribs"));
                boolean alwaysAsk = (c.getInt(c.getColumnIndex("alwaysask"))==0)?false:true;
                boolean alwaysShare = (c.getInt(c.getColumnIndex("alwaysshare"))==0)?false:true;
                boolean analyticsOptedIn = (c.getInt(c.getColumnIndex("analyticsoptedin"))==0)?false:true;
                boolean dataOptedIn = (c.getInt(c.getColumnIndex("dataoptedin"))==0)?false:true;
                long lastSuccessfulSync = c.getLong(c.getColumnIndex("lastsuccessfulsync"));

                Date lstMdfd = new Date(lastModified);

                ret = new
                        UserSettings(id,lstMdfd,syncStatus,deleted,goalType,timezone,birthYear,dayStartHour,dayEndHour,reminderMinutes,
                        username,firstName,lastName,password,email,uuid,userAttribs,alwaysAsk,alwaysShare,analyticsOptedIn,dataOptedIn, lastSuccessfulSync);
            }
            c.close();
        }

        return ret;
    }

    public JSONArray getPendingUploads() {
        // Finds the current session user by uuid; the array holds at most that one user, and only
        // while its syncStatus is 0.
        UserSettings usr = (UserSettings)findByUuid(session.uuid);
        JSONArray ret = new JSONArray();
        if (usr.syncStatus == 0) {
            ret.put(usr.toJson());
        }

        return ret;
    }

    public Account getSession() {
        return session;
    }

    // ---- JSON parsing ----

    public UserSettings parseUserJson(JSONObject jObject) throws JSONException {
        // id, username, email, lastModified, deleted, the four flags and userAttribs are required,
        // and any missing one throws JSONException; isNull is true for an absent or null key, so
        // firstName and lastName may be missing.
        UserSettings ret = new UserSettings();
        ret.uuid = jObject.getString("id");
        ret.username = jObject.getString("username");
        ret.firstName = jObject.isNull("firstName") ? null : jObject.getString("firstName");
        ret.lastName = jObject.isNull("lastName") ? null : jObject.getString("lastName");
        ret.email = jObject.getString("email");
        ret.lastModified = new Date(jObject.getLong("lastModified"));
        ret.deleted = jObject.getBoolean("deleted");
        ret.alwaysAsk = jObject.getBoolean("alwaysAsk");
        ret.alwaysShare = jObject.getBoolean("alwaysShare");
        ret.analyticsOptedIn = jObject.getBoolean("analyticsOptedIn");
        ret.dataOptedIn = jObject.getBoolean("dataOptedIn");
        ret.userAttribs = jObject.getString("userAttribs");
        // Parsed users always count as server-confirmed, so saving them does not queue an upload.
        ret.syncStatus = 1;

        return ret;
    }
}
