/*
 * Writes the device locale's country code into the JSON attributes of every stored user. run only
 * calls setCountry, which reads the users through a repository on the shared encrypted database
 * instance (not the constructor's database) and saves each one back.
 */
package app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.UserRepository;
import app.account.SessionManager;
import app.model.Account;
import app.model.UserSettings;

public class CountryMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    private Account session;

    public CountryMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        session = SessionManager.createUserRepository();
    }

    /**
     * For each user, the stored attribute JSON is parsed and the country key is set or overwritten
     * with the default locale's country code. A UK locale, for example, writes GB, and a locale
     * with no country writes an empty string. A user whose attributes fail to parse is logged and
     * skipped, and the loop carries on with the rest.
     */
    private void setCountry() {
        Account session = SessionManager.createUserRepository();
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), session);
        ArrayList<UserSettings> users = userRepo.getAllUsers();

        for (UserSettings user : users) {
            try {
                JSONObject attribsJson = new JSONObject(user.userAttribs);
                attribsJson.put("country", Locale.getDefault().getCountry());
                user.userAttribs = attribsJson.toString();
                userRepo.saveUser(user, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void run() {
        setCountry();
    }
}
