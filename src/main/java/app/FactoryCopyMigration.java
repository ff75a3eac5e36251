/*
 * Gives every stored user a private copy of the factory food items and their ingredient links,
 * then sets user ownership on each user's ingredient links. run calls three steps in a fixed
 * order: clear the factory flag on items that already have an owner, copy the unowned factory rows
 * once per user, then walk each user's items to fix their links. Raw SQL runs on the constructor's
 * database, while the DAOs and user repository use the shared encrypted database instance.
 */
package app;

import android.content.Context;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.UserRepository;
import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.ItemEntry;
import app.model.UserSettings;

public class FactoryCopyMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    private Account session;

    public FactoryCopyMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;

        session = SessionManager.createUserRepository();
    }

    /**
     * For every user, this loads the items whose user column equals that user's uuid, and for each
     * item the link rows whose parent uuid is that item's uuid. Each link is handled by its
     * servingSizeId value. A null value or the text "null" is set to the user's uuid, and the
     * row's user column is updated. A different value causes a copy to be inserted. A value
     * already equal to the user's uuid is left alone.
     */
    private void assignUserToIngested() {
        Account session = SessionManager.createUserRepository();
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), session);
        ArrayList<UserSettings> users = userRepo.getAllUsers();

        for (UserSettings user : users) {
            IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(user));
            IngestedItemDao ingestedDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(user));
            ArrayList<FoodItem> ingestedItems = ingestedDao.findWhere("user='" + user.uuid + "'");
            for (FoodItem item : ingestedItems) {
                ArrayList<ItemEntry> ingredients = i2iDao.listMatching("ingestedparentuuid='" + item.uuid + "'");
                for (ItemEntry ingredient:ingredients){
                    String servingUuid = ingredient.servingSizeId;
                    if(servingUuid == null || servingUuid.equalsIgnoreCase("null")){
                        //no serving size assigned, assign one now
                        ingredient.servingSizeId = user.uuid;
                        // Updates the row by its _id and writes the user's uuid into the user
                        // column.
                        database.execSQL("UPDATE ingestedtoingested SET user = ? WHERE _id = ?", new Object[]{user.uuid, ingredient.id});
                    } else if (!ingredient.servingSizeId.equalsIgnoreCase(user.uuid)){
                        //serving size already assigned, copy entry with updated serving size
                        ItemEntry ingredientCopy = ingredient.copy();
                        ingredientCopy.servingSizeId = user.uuid;
                        i2iDao.insert(ingredientCopy);
                    }

                }
            }
        }
    }

    /**
     * Runs two INSERT ... SELECT statements per user and binds the user's uuid into the user
     * column. Only factory rows with no owner are copied. The copies carry a user, so they never
     * match the user IS NULL filter, and each later user's pass copies only the original rows. For
     * example, 3 users and 50 unowned factory items add 150 item rows. Copies keep the source
     * uuid.
     */
    private void insertFactoryCopies() {
        Account session = SessionManager.createUserRepository();
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), session);
        ArrayList<UserSettings> users = userRepo.getAllUsers();

        for (UserSettings user : users) {
            String insertItemsSql =
                "INSERT INTO ingested (uuid, description, frequency, iscommonallergen, isfactory, isitem, name," +
                    " numberofingestedevents, suspectcount, barcode, brand, ingredientcount, usage, baseitem," +
                    " ingredientnames, creationdate, isincloud, accuracyscore, ingestedcategory_id, languages_id," +
                    " lastmodified, syncstatus, deleted, user, clean)" +
                " SELECT uuid, description, frequency, iscommonallergen, isfactory, isitem, name, numberofingestedevents," +
                    " suspectcount, barcode, brand, ingredientcount, usage, baseitem, ingredientnames, creationdate, isincloud," +
                    " accuracyscore, ingestedcategory_id, languages_id, lastmodified, syncstatus, deleted, ?, clean" +
                " FROM ingested" +
                " WHERE isfactory = 1 AND user IS NULL";
            database.execSQL(insertItemsSql, new Object[]{String.valueOf(user.uuid)});

            // Copies the unowned links whose parent is an unowned factory item. Because copied
            // items keep the source uuid, the new links still resolve to the user's copy by parent
            // uuid.
            String insertI2ISql =
                "INSERT INTO ingestedtoingested (ingestedparentuuid, ingestedchilduuid, quantity, servingsizeuuid, user)" +
                " SELECT i2i.ingestedparentuuid, i2i.ingestedchilduuid, i2i.quantity, i2i.servingsizeuuid, ?" +
                " FROM ingestedtoingested i2i, ingested i WHERE i.isfactory = 1 AND i.user IS NULL AND ingestedparentuuid = i.uuid AND i2i.user IS NULL";
            database.execSQL(insertI2ISql, new Object[]{String.valueOf(user.uuid)});
        }

    }

    /**
     * Only rows with an owner lose the flag. The unowned source rows stay flagged, which the copy
     * step's isfactory = 1 AND user IS NULL filter relies on.
     */
    private void clearFactoryFlags(){
        String clearFlagsSql = "UPDATE ingested SET isfactory=0 WHERE user IS NOT NULL";
        database.execSQL(clearFlagsSql);
    }

    @Override
    public void run() {
        // Order matters. The copies are inserted after the flag clearing, so they keep isfactory =
        // 1. assignUserToIngested runs last, so its per-user item lookup also finds the copies
        // just inserted.
        clearFactoryFlags();
        insertFactoryCopies();
        assignUserToIngested();
    }
}
