/*
 * Loads a bundled data asset, then gives the first stored user a nested group of first-time flags
 * and the ownership of every non-factory serving size. Here the user repository and the SQL both
 * use the database passed to the constructor.
 */
package app;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import analysis.UserRepository;
import app.account.SessionManager;
import app.model.Account;
import app.model.UserSettings;

public class FirstTimeFlagsMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public FirstTimeFlagsMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Does nothing when there are no users. Otherwise, only the first user in the returned list is
     * changed.
     */
    private void addFirstTimeFlags() {
        // Add the first-time flags to this user's attributes
        Account session = SessionManager.createUserRepository();
        UserRepository userRepo = new UserRepository(database, session);
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        if(users.size()>0) {
            UserSettings user = users.get(0);
            // A parse failure skips the attribute save, but the serving size update below still
            // runs.
            try {
                JSONObject attribsJson = new JSONObject(user.userAttribs);
                JSONObject firstTimeJson = new JSONObject();
                firstTimeJson.accumulate("firstTime_OrganizerSearch", Boolean.TRUE);
                firstTimeJson.accumulate("firstTime_IngredientQuantityDialog", Boolean.TRUE);
                firstTimeJson.accumulate("firstTime_QuantityDialog", Boolean.TRUE);
                // accumulate adds the key when it is absent. If firstTime already exists, the
                // value becomes a JSON array holding the old value and this new object, rather
                // than being replaced.
                attribsJson.accumulate("firstTime", firstTimeJson);
                user.userAttribs = attribsJson.toString();

                userRepo.saveUser(user, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //assign the non-factory serving sizes to the legacy user
            String sql = "UPDATE servingsize SET user = ? WHERE isfactory=0";
            // String.valueOf turns a null uuid into the text "null" before it is bound.
            database.execSQL(sql, new Object[]{String.valueOf(user.uuid)});

        }

    }

    @Override
    public void run() {
        //load the v4.7 data file
        new XmlLoader().loadAssetXml(context, database, "v4_7_data.xml");
        addFirstTimeFlags();
    }
}
