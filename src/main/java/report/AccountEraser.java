package report;

import android.content.Context;

import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.File;
import java.util.ArrayList;

import users.User;

/**
 * Removes a deleted account from this device: its database "<username>_data.db", its entry in the
 * stored user list (and the default login when it names the account) and its own preferences file
 * "ESP_<uuid>". The cloud copy is deleted by the server.
 */
public class AccountEraser {

    public void erase(Account account) {
        MySymptomsApplication app = MySymptomsApplication.getInstance();
        Context context = app.appContext;

        context.deleteDatabase(account.username + "_data.db");

        UserStore store = app.getPreferenceStore();
        try {
            if (store != null) {
                store.openPreferences(context, "DEFAULT");
                ArrayList<User> kept = new ArrayList<User>();
                for (Object o : store.getUsers()) {
                    User user = (User) o;
                    if (!user.username.equalsIgnoreCase(account.username)) {
                        kept.add(user);
                    }
                }
                store.saveUsers(kept);
                String defaultLogin = store.getSetting("defaultLoginUser");
                if (defaultLogin != null && defaultLogin.equalsIgnoreCase(account.username)) {
                    store.removeSetting("defaultLoginUser");
                }
            }
        } catch (Exception e) {
            app.reportError("AccountEraser: " + e);
        }

        new File(context.getFilesDir().getParent() + "/shared_prefs/ESP_" + account.uuid + ".xml").delete();
    }
}
