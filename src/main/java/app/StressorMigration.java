/*
 * Merges factory items named Stress into a single record, then gives every non-factory ingested
 * item and serving size to the first stored user. run does the merge before the assignment. The
 * one kept Stress item is moved into the Stressors category and takes a fixed uuid. Every other
 * Stress item is deleted after its ingesteddetail rows are repointed to that uuid, and so is every
 * Stress item when no Stressors category exists.
 */
package app;

import android.content.Context;

import analysis.IngestedCategoryDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.UserRepository;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.SortableRecord;
import app.model.UserSettings;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class StressorMigration implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;
    private IngestedItemDao ingestedDao;
    private IngestedToIngestedDao linkDao;

    public StressorMigration(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
        Account sessionUser = SessionManager.createUserRepository();
        this.ingestedDao = new IngestedItemDao(database, sessionUser);
        this.linkDao = new IngestedToIngestedDao(database, sessionUser);
    }

    private void assignFactoryItems() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        // With no users nothing changes; otherwise ownership goes only to the first user that
        // getAllUsers returns.
        if (users.size() > 0) {
            UserSettings firstUser = users.get(0);
            // Every isfactory=0 row is overwritten, whatever its current owner. The uuid is bound
            // as a parameter, not concatenated.
            String sql = "UPDATE ingested SET user = ? WHERE isfactory=0";
            this.database.execSQL(sql, new Object[]{String.valueOf(firstUser.uuid)});
            sql = "UPDATE servingsize SET user = ? WHERE isfactory=0";
            this.database.execSQL(sql, new Object[]{String.valueOf(firstUser.uuid)});
        }
    }

    private void mergeStressEntries(){
        IngestedCategoryDao categoryDao = new IngestedCategoryDao(this.database);
        // Only the first category named Stressors is used; when none exists, stressorCategory
        // stays null and the keep branch is never taken.
        ArrayList<SortableRecord> categories = categoryDao.query("name='Stressors'");
        SortableRecord stressorCategory = null;
        if (categories.size() > 0) {
            stressorCategory = categories.get(0);
        }

        IngestedItemDao itemDao = new IngestedItemDao(this.database, SessionManager.createUserRepository());
        ArrayList<FoodItem> foundItems = itemDao.findWhere("name='Stress' AND isfactory = 1");
        // keep is true only until one item has been rewritten, so at most one Stress item
        // survives.
        boolean keep = true;
        for (FoodItem item : foundItems) {
            if (keep && stressorCategory != null) {
                String sql =
                        "UPDATE ingesteddetail SET ingesteduuid = " +
                                "'644cea3e-b96d-424a-a570-9138477c7810' " +
                                "WHERE ingesteduuid = ?";
                // Detail rows are repointed before item.uuid is replaced, because the WHERE clause
                // needs the item's old uuid.
                this.database.execSQL(sql, new Object[]{String.valueOf(item.uuid)});
                item.category = stressorCategory.id;
                item.uuid = "644cea3e-b96d-424a-a570-9138477c7810";
                itemDao.updateById(item, item.id);
                keep = false;
            } else {
                String sql =
                        "UPDATE ingesteddetail SET ingesteduuid = " +
                                "'644cea3e-b96d-424a-a570-9138477c7810' " +
                                "WHERE ingesteduuid = ?";
                this.database.execSQL(sql, new Object[]{String.valueOf(item.uuid)});
                // Its detail rows already point at the fixed uuid, so they now refer to the
                // surviving item instead of the deleted one.
                itemDao.deleteById(item.id);
            }
        }
        foundItems.size();

    }

    @Override
    public void run() {
        this.mergeStressEntries();
        this.assignFactoryItems();
    }
}
