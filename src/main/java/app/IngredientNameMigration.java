/*
 * Makes sure the first stored user has a username and uuid, then fills in the ingredient name text
 * of food items whose stored value is the text "null". The names are read from each item's
 * ingredient link rows. run does the user step first and the names second. The DAO fields built in
 * the constructor use the constructor's database, while the methods build their own DAOs on the
 * shared encrypted instance.
 */
package app;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.UserRepository;
import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.UserSettings;

public class IngredientNameMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    private IngestedItemDao ingestedDao;
    private IngestedToIngestedDao ingredientDao;

    public IngredientNameMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        Account session = SessionManager.createUserRepository();
        ingestedDao = new IngestedItemDao(database, session);
        ingredientDao = new IngestedToIngestedDao(database, session);
    }

    /**
     * The clause matches the four-letter text null, not SQL NULL. Each matched item gets the child
     * names of its links and is saved through saveUnsynced.
     */
    private void assignIngredientNames() {
        Account session = SessionManager.createUserRepository();
        IngestedItemDao itemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(),session);
        ArrayList<FoodItem> items = itemDao.findWhere("ingredientnames='null'");
        for (FoodItem item:items){
            item.ingredientNames = findIngredientNames(item);
            itemDao.saveUnsynced(item);
        }
    }

    /**
     * Only the first user is checked. Each missing value triggers its own save, so a user lacking
     * both is saved twice, and the second save carries both new values.
     */
    private void ensureUserDefaults() {
        // Update the user if there isn't a username or uuid set
        Account session = SessionManager.createUserRepository();
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), session);
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        if(users.size()>0) {
            UserSettings user = users.get(0);
            if(user.username == null){
                user.username = "You";
                userRepo.saveUser(user, true);
            }
            if(user.uuid == null){
                user.uuid = UUID.randomUUID().toString();
                userRepo.saveUser(user, true);
            }
        }

    }

    /**
     * Builds a where clause on the parent uuid and returns whatever getChildNames produces for the
     * matching link rows. A fresh session and DAO are created for every item.
     */
    private String findIngredientNames(FoodItem item){
        Account session = SessionManager.createUserRepository();
        IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), session);
        return i2iDao.getChildNames("ingestedparentuuid='" + item.uuid + "'");
    }

    @Override
    public void run() {
        ensureUserDefaults();
        assignIngredientNames();
    }
}
