/*
 * For each user, finds factory items that carry a positive lastmodified. For each one it checks
 * whether an unowned row with the same uuid still exists. If no such row is found, the user's item
 * gets builtIn set to false and is saved unsynced.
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

public class FactoryItemReset implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public FactoryItemReset(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }


    /**
     * Factory items of a user whose shared original no longer exists become the user's own items.
     */
    private void resetFactoryItems() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            // lastmodified > 0 limits the scan to factory rows that have a modification time; rows
            // at 0 or below are not examined.
            String whereClause = "isfactory = 1 AND user='" + escapeLiteral(user.uuid) + "' AND lastmodified > 0";
            IngestedItemDao itemDao = new IngestedItemDao(this.database, new Account(user));
            ArrayList<FoodItem> items = itemDao.findItems(whereClause, null);
            for (FoodItem item : items) {
                // whereClause is reassigned for the inner lookup only after the outer query has
                // already returned its list.
                whereClause = "uuid ='" + escapeLiteral(item.uuid) + "' AND user IS NULL";
                ArrayList<FoodItem> baseItems = itemDao.findItems(whereClause, null);
                // An empty result means no unowned row with this uuid exists, so the user's copy
                // stops counting as built in.
                if (baseItems.size() == 0) {
                    item.builtIn = false;
                    itemDao.saveUnsynced(item);
                }
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", and each single quote is doubled, so o'k
     * becomes o''k inside the literal.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    @Override
    public void run() {
        resetFactoryItems();
    }
}
