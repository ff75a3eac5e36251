/*
 * For each stored user, clears the remoteId of ingested items whose base reference no longer
 * resolves, then saves them unsynced. Users are read through the shared EncryptedDbAdapter
 * database, while item reads and writes use the database given to the constructor.
 */
package app;

import android.content.Context;

import analysis.IngestedItemDao;
import analysis.UserRepository;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.UserSettings;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class BaseItemCleanup implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public BaseItemCleanup(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    private void clearOrphanBaseItems() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            // Single quotes in the uuid are doubled so the literal stays closed. LENGTH(baseitem)
            // > 0 leaves out both NULL and empty base references.
            String whereClause = "user='" + String.valueOf(user.uuid).replace("'", "''") + "' AND LENGTH(baseitem) > 0";
            IngestedItemDao itemDao = new IngestedItemDao(this.database, new Account(user));
            ArrayList<FoodItem> userItems = itemDao.findItems(whereClause, null);
            for (FoodItem item : userItems) {
                FoodItem foundBaseItem = itemDao.findByUuid(item.remoteId);
                // A null result from findByUuid means the referenced item is gone, so the dangling
                // link is dropped and the item is saved again.
                if (foundBaseItem == null) {
                    item.remoteId = null;
                    itemDao.saveUnsynced(item);
                }
            }
        }
    }

    @Override
    public void run() {
        clearOrphanBaseItems();
    }
}
