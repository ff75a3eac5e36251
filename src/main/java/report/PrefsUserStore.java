/*
 * Keeps the list of login users and string settings in a SharedPreferences file, encrypting the
 * values with UserRepository. The whole user list is stored as encrypted JSON under one key. Each
 * change reads that list, modifies it and writes it back. The store also moves entries from a
 * legacy preferences file into the new one, and it updates or imports data in a user's encrypted
 * database.
 */
package report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import analysis.AppConfigDao;
import analysis.UserRepository;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import app.model.AppConfig;
import app.model.UserSettings;

import com.google.gson.Gson;
import com.teldanex.mysymptoms.MySymptomsApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import users.User;

public class PrefsUserStore extends DatabaseUserStore implements UserStore {
   private static final String TAG;
   /**
    * Set by openPreferences. Every settings and user-list method reads it, so openPreferences must
    * run first.
    */
   private SharedPreferences prefs = null;

   /**
    * Copies one legacy entry by its runtime type. Strings are re-encrypted. Integer, Long and
    * Boolean values are copied as they are. Any other type, such as a float or a string set, is
    * skipped.
    */
   private void copyPreference(Class valueClass, String key, Object value, SharedPreferences.Editor editor) {
      StringBuilder classMessage = new StringBuilder();
      classMessage.append("valueClass: ");
      classMessage.append(valueClass);
      Log.e(TAG, classMessage.toString());
      if (valueClass.equals(String.class)) {
         String stringValue = (String)value;
         StringBuilder stringMessage = new StringBuilder();
         stringMessage.append("copying string: ");
         stringMessage.append(key);
         Log.e(TAG, stringMessage.toString());
         editor.putString(key, UserRepository.encrypt(stringValue));
      } else if (valueClass.equals(Integer.class)) {
         Integer integerValue = (Integer)value;
         StringBuilder integerMessage = new StringBuilder();
         integerMessage.append("copying Integer: ");
         integerMessage.append(integerValue.intValue());
         Log.e(TAG, integerMessage.toString());
         editor.putInt(key, integerValue);
      } else if (valueClass.equals(Long.class)) {
         Long longValue = (Long)value;
         StringBuilder longMessage = new StringBuilder();
         longMessage.append("copying Long: ");
         longMessage.append(longValue);
         Log.e(TAG, longMessage.toString());
         editor.putLong(key, longValue);
      } else if (valueClass.equals(Boolean.class)) {
         Boolean booleanValue = (Boolean)value;
         StringBuilder booleanMessage = new StringBuilder();
         booleanMessage.append("copying Boolean: ");
         booleanMessage.append(booleanValue);
         Log.e(TAG, booleanMessage.toString());
         editor.putBoolean(key, booleanValue);
      }
   }

   /**
    * Case-insensitive linear search that returns the first match or null. For example, "Ann" finds
    * a stored "ann".
    */
   @Override
   public User getUser(String username) {
      Iterator iterator = this.getUsers().iterator();

      User user;
      while(true) {
         if (iterator.hasNext()) {
            user = (User)iterator.next();
            if (!user.username.equalsIgnoreCase(username)) {
               continue;
            }
         } else {
            user = null;
         }

         return user;
      }
   }

   @Override
   public void updateUser(User updatedUser) {
      // Replaces the first entry whose username matches, ignoring case. If no user matches, the
      // list is saved unchanged and no user is added.
      ArrayList users = this.getUsers();
      Iterator iterator = users.iterator();

      while(iterator.hasNext()) {
         User user = (User)iterator.next();
         if (user.username.equalsIgnoreCase(updatedUser.username)) {
            users.set(users.indexOf(user), updatedUser);
            break;
         }
      }

      this.saveUsers(users);
   }

   @Override
   public SharedPreferences openPreferences(Context context, String name) {
      StringBuilder prefsName = new StringBuilder();
      prefsName.append("SP_");
      prefsName.append(name);
      this.prefs = context.getSharedPreferences(prefsName.toString(), 0);
      return this.prefs;
   }

   @Override
   public void addUser(User user) {
      ArrayList users = this.getUsers();
      users.add(user);
      this.saveUsers(users);
   }

   @Override
   public void saveUsers(ArrayList users) {
      // apply writes in the background. The setting methods below use commit, which writes
      // synchronously.
      SharedPreferences.Editor editor = this.prefs.edit();
      Gson gson = new Gson();
      editor.putString("users", UserRepository.encrypt(gson.toJson(users)));
      editor.apply();
   }

   @Override
   public void saveSetting(String key, String value) {
      // The value is stored encrypted, so it must be read back through getSetting or
      // decodeSetting.
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putString(key, UserRepository.encrypt(value));
      editor.commit();
   }

   @Override
   public void removeSetting(String key) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.remove(key);
      editor.commit();
   }

   @Override
   public UserSettings updateDatabaseKey(EncryptedDbAdapter database, String username, String password) {
      // A settings row for this username must exist in the open database, because the fields are
      // read straight away.
      UserRepository repository = new UserRepository(database.getDatabase(), null);
      UserSettings settings = repository.findByUsername(username);
      boolean keyChanged;
      // keyChanged is true when no token is stored or the stored one differs. For example, stored
      // "a" and password "b" replace the token and pass true to the save.
      if (settings.accessToken != null && settings.accessToken.equals(password)) {
         keyChanged = false;
      } else {
         settings.accessToken = password;
         keyChanged = true;
      }

      repository.saveUserInTransaction(settings, keyChanged);
      // Makes these settings the session's current user without saving them again.
      SessionManager.getInstance().setCurrentUserWithoutSave(settings);
      return settings;
   }

   @Override
   public String getSetting(String key) {
      // A missing key gives null, which is returned without decrypting.
      String value = this.prefs.getString(key, null);
      if (value != null) {
         value = UserRepository.decrypt(value);
      }

      return value;
   }

   @Override
   public ArrayList getUsers() {
      Gson gson = new Gson();
      String json = this.prefs.getString("users", null);
      ArrayList users;
      if (json != null) {
         // The stored JSON is decrypted and read as a list of User through UserListTypeToken. A
         // missing key or a null parse gives an empty list.
         users = (ArrayList)gson.fromJson(UserRepository.decrypt(json), (new UserListTypeToken(this)).getType());
      } else {
         users = null;
      }

      if (users == null) {
         users = new ArrayList();
      }

      // Null entries are dropped, so callers can read username without checking for null.
      users.removeAll(Collections.singleton(null));
      return users;
   }

   public void migrateLegacyPrefs(Context context, SharedPreferences legacyPrefs, String name) {
      // The new file is committed before the legacy file is cleared. If no new file is returned,
      // the legacy file is left untouched.
      SharedPreferences targetPrefs = this.openPreferences(context, name);
      if (targetPrefs != null) {
         Iterator iterator = legacyPrefs.getAll().entrySet().iterator();
         SharedPreferences.Editor editor = targetPrefs.edit();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            this.copyPreference(entry.getValue().getClass(), (String)entry.getKey(), entry.getValue(), editor);
         }

         editor.commit();
         SharedPreferences.Editor legacyEditor = legacyPrefs.edit();
         legacyEditor.clear();
         legacyEditor.commit();
      }
   }

   /**
    * Null-safe decrypt of a value taken from these preferences, the same as getSetting but without
    * the lookup.
    */
   public String decodeSetting(String encoded) {
      String decoded;
      if (encoded != null) {
         decoded = UserRepository.decrypt(encoded);
      } else {
         decoded = null;
      }

      return decoded;
   }

   /**
    * Opens the user's database with the stored accessToken as the password. It then copies
    * serviceMessageId from the legacy preferences (0 if absent) into the app config, saves it in a
    * transaction and closes the adapter.
    */
   public void importServiceData(SharedPreferences legacyPrefs, UserSettings settings) {
      EncryptedDbAdapter adapter = EncryptedDbAdapter.getInstance();
      Context context = MySymptomsApplication.getInstance().appContext;
      StringBuilder dbName = new StringBuilder();
      dbName.append(settings.username);
      dbName.append("_data.db");
      adapter.openOrCreate(context, dbName.toString(), settings.accessToken);
      AppConfig config = MySymptomsApplication.getInstance().getSettings();
      AppConfigDao configDao = new AppConfigDao(EncryptedDbAdapter.getInstance().getDatabase());
      config.serviceMessageId = legacyPrefs.getInt("serviceMessageId", 0);
      configDao.updateInTransaction(config);
      adapter.close();
   }

   /**
    * Removes the first case-insensitive username match. When nothing matches, nothing is written.
    */
   public void removeUser(User userToRemove) {
      ArrayList users = this.getUsers();
      Iterator iterator = users.iterator();

      User user;
      while(true) {
         if (iterator.hasNext()) {
            user = (User)iterator.next();
            if (!user.username.equalsIgnoreCase(userToRemove.username)) {
               continue;
            }
         } else {
            user = null;
         }

         break;
      }

      if (user != null) {
         users.remove(user);
         this.saveUsers(users);
      }

   }

   /**
    * Unlike saveSetting, this value and the int below are written unencrypted, so getSetting must
    * not be used to read them.
    */
   public void setBooleanSetting(String key, boolean value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putBoolean(key, value);
      editor.commit();
   }

   public void setIntSetting(String key, int value) {
      SharedPreferences.Editor editor = this.prefs.edit();
      editor.putInt(key, value);
      editor.commit();
   }

   static {
      TAG = "p";
   }
}
