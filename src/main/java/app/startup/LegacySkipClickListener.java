/*
 * Runs the skip path of the legacy upgrade screen. It renames the selected account to "Your" in
 * the saved account list, renames You_data.db to Your_data.db, and renames the database user "You"
 * to "Your". On success it removes the upgrade fragment and shows the passcode screen. A failure
 * in the database steps shows an error dialog instead.
 */
package app.startup;

import android.content.SharedPreferences;
import android.view.View;

import app.model.Account;
import app.EncryptedDbAdapter;
import analysis.UserRepository;
import app.model.UserSettings;
import users.User;
import report.PrefsUserStore;
import report.UserStore;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class LegacySkipClickListener implements View.OnClickListener {

    final LegacyUpgradeFragment owner;

    LegacySkipClickListener(LegacyUpgradeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = this.owner.prefs.edit();
        // Matches by reference, so the rename applies only when selectedAccount is the very object
        // held in accounts; otherwise the username stays as it was.
        for(User acc: (ArrayList<User>) this.owner.accounts) {
            if(acc == this.owner.selectedAccount) {
                this.owner.selectedAccount.username = "Your";
            }
        }
        UserStore store = new PrefsUserStore();
        // A failure to open the store is only logged, and the code below still uses the store.
        try {
            store.openPreferences(this.owner.activity.getApplicationContext(), "DEFAULT");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MySymptomsApplication.getInstance().setPreferenceStore(store);
        store.saveUsers(this.owner.accounts);
        editor.commit();
        try {
            File oldDbPath = new File(this.owner.activity.getApplicationContext().getDatabasePath("You_data.db").getParent(), "You_data.db");
            File newDbPath = new File(this.owner.activity.getApplicationContext().getDatabasePath("You_data.db").getParent(), "Your_data.db");
            // renameTo reports failure by returning false, so that result is turned into an
            // exception to reach the error dialog.
            if (!oldDbPath.renameTo(newDbPath)) {
                throw new IOException("Could not rename database file");
            }
            // Runs after the file rename and uses the new username "Your", provided the match
            // above set it.
            EncryptedDbAdapter dbAdapter = store.openDatabase(this.owner.selectedAccount.username, this.owner.selectedAccount.password);
            UserRepository users = new UserRepository(dbAdapter.getDatabase(), new Account());
            UserSettings usr = users.findByUsername("You");
            usr.username = "Your";
            users.saveUserInTransaction(usr, true);
            store.updateDatabaseKey(dbAdapter, this.owner.selectedAccount.username, this.owner.selectedAccount.password);
            this.owner.activity.getSupportFragmentManager().beginTransaction().remove(this.owner).commit();
            this.owner.mainActivity.showPasscodeScreen(true, this.owner.selectedAccount);
        }
        catch(Exception ex) {
            this.owner.showError("Your database won't open");
            ex.printStackTrace();
        }

    }
}
