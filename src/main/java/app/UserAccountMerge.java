/*
 * run does three steps in order. First it stores an app instance id in the APP_INSTANCE
 * preferences. Next it adds per-user copies of item link rows. Last it merges the profile named
 * You or Your into the user whose id is 2, moving brands, favourites, owned items, events,
 * reactions, reaction types and serving sizes, then saves the id-2 user and deletes the other.
 * When the id-2 user has no uuid, it first gets one plus copies of the unowned factory items and
 * links.
 */
package app;

import android.content.Context;
import android.content.SharedPreferences;

import analysis.FavouritesDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ReactionEventTypeDao;
import analysis.UserRepository;

import app.account.SessionManager;
import app.model.Account;
import app.model.FoodItem;
import app.model.ItemEntry;
import app.model.PrioritizedItem;
import app.model.SymptomType;
import app.model.UserSettings;

import report.PrefsUserStore;
import report.UserStore;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class UserAccountMerge implements ThrowingTask {
    private Context context;
    private SQLiteDatabase database;

    public UserAccountMerge(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * String.valueOf turns null into "null", and doubled quotes keep a value like o'k inside the
     * SQL literal.
     */
    private static String escapeLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * For each user, goes through link rows under items that user owns. A row whose servingSizeId
     * is null or the text "null" gets a copy with servingSizeId set to the user's uuid, unless
     * listForUser already finds a row with parent entry.uuid and child entry.name.
     */
    private void linkOrphanedChildren() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        for (UserSettings user : users) {
            // Both DAOs use the shared adapter database rather than this.database, each scoped to
            // an Account for this user.
            IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(user));
            IngestedItemDao itemDao = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(user));
            ArrayList<FoodItem> userItems = itemDao.findWhere("user='" + escapeLiteral(user.uuid) + "'");
            for (FoodItem item : userItems) {
                ArrayList<ItemEntry> entries = i2iDao.listMatching("ingestedparentuuid='" + escapeLiteral(item.uuid) + "'");
                for (ItemEntry entry : entries) {
                    // A value in servingSizeId means the row is skipped; the string "null" counts
                    // the same as a real null.
                    if (entry.servingSizeId != null && !entry.servingSizeId.equalsIgnoreCase("null")) {
                        continue;
                    }
                    ArrayList<ItemEntry> foundEntries = i2iDao.listForUser("ingestedparentuuid='" + escapeLiteral(entry.uuid) + "' AND ingestedchilduuid='" + escapeLiteral(entry.name) + "'");
                    if (foundEntries.size() == 0) {
                        ItemEntry clone = entry.copy();
                        // Only the copy is changed and inserted; the row it came from is left as
                        // it was.
                        clone.servingSizeId = user.uuid;
                        i2iDao.insert(clone);
                    }
                }
            }
        }

    }

    /**
     * Copies every unowned factory item row (isfactory = 1, user IS NULL) with this user's uuid as
     * owner. It then copies the unowned link rows under those items with the same owner. Uuids are
     * kept, so each factory item then exists both unowned and owned by this user.
     */
    private void copyFactoryItemsTo(UserSettings defaultUser) {
        String sql =
                "INSERT INTO ingested (uuid, description, frequency, iscommonallergen, " +
                        "isfactory, isitem, name, numberofingestedevents, " +
                        "suspectcount, barcode, brand, ingredientcount, " +
                        "usage, baseitem, ingredientnames, creationdate, " +
                        "isincloud, accuracyscore, ingestedcategory_id, languages_id, " +
                        "lastmodified, syncstatus, deleted, user, clean) " +
                        "SELECT uuid, description, frequency, iscommonallergen, " +
                        "isfactory, isitem, name, numberofingestedevents, " +
                        "suspectcount, barcode, brand, ingredientcount, " +
                        "usage, baseitem, ingredientnames, creationdate, " +
                        "isincloud, accuracyscore, ingestedcategory_id, languages_id, " +
                        "lastmodified, syncstatus, deleted, ?, clean " +
                        "FROM ingested WHERE isfactory = 1 AND user IS NULL";
        this.database.execSQL(sql, new Object[]{defaultUser.uuid});
        // The join limits copying to links whose parent is an unowned factory item and whose own
        // user is NULL.
        sql =  "INSERT INTO ingestedtoingested (ingestedparentuuid, ingestedchilduuid, quantity, " +
                "servingsizeuuid, user) " +
                "SELECT i2i.ingestedparentuuid, i2i.ingestedchilduuid, i2i.quantity, " +
                "i2i.servingsizeuuid, ? FROM ingestedtoingested i2i, " +
                "ingested i WHERE i.isfactory = 1 AND i.user IS NULL AND " +
                "ingestedparentuuid = i.uuid AND i2i.user IS NULL";
        this.database.execSQL(sql, new Object[]{defaultUser.uuid});

    }

    private void mergeDefaultUser() {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        UserSettings defaultUser = null;
        UserSettings existingUser = null;
        // Null entries are skipped. If several users are named You or Your, the last one in list
        // order becomes existingUser. A user with id 2 that is itself named You or Your never
        // becomes defaultUser.
        for (UserSettings user : users) {
            if (user == null) {
                continue;
            }
            if (user.username.equalsIgnoreCase("You") || user.username.equalsIgnoreCase("Your")) {
                // A uuid stored as the text "null" becomes a real null, so the checks below treat
                // it as missing.
                if (user.uuid != null && user.uuid.equalsIgnoreCase("null")) {
                    user.uuid = null;
                }
                existingUser = user;
            } else {
                if (user.id == 2L) {
                    if (user.uuid != null && user.uuid.equalsIgnoreCase("null")) {
                        user.uuid = null;
                    }
                    defaultUser = user;
                }
            }
        }
        // Without both a You/Your profile and a separate id-2 user the merge does nothing.
        if(defaultUser == null || existingUser == null) {
            return;
        }
        boolean isNew =false;
        // An id-2 user without a uuid gets a random one and its own factory copies. isNew then
        // also makes that user take over rows whose owner is NULL.
        if (defaultUser.uuid == null) {
            isNew = true;
            defaultUser.uuid = UUID.randomUUID().toString();
            copyFactoryItemsTo(defaultUser);
        }
        // Row 1 of appconfig records the id-2 user as the default login user.
        String sql = "UPDATE appconfig SET defaultloginuser_id = " + defaultUser.id + " WHERE _id = 1";
        database.execSQL(sql);
        if (existingUser.uuid != null) {
            sql = "UPDATE brand SET user_id = ? WHERE user_id = ?";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid, existingUser.uuid});
        }
        if (isNew) {
            sql = "UPDATE brand SET user_id = ? WHERE user_id IS NULL";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid});
        }
        FavouritesDao favouritesDao = new FavouritesDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(defaultUser));
        // Old favourites are matched to the default user's by label (ingesteduuid) and startTime
        // (ingestedeventtype_id). A match absorbs the priority and the old row is deleted, so
        // priorities 3 and 2 give 5. Without a match, endTime is set to the default user's id.
        ArrayList<PrioritizedItem> favourites = favouritesDao.query("user_id=" + existingUser.id);
        for (PrioritizedItem favourite : favourites) {
            ArrayList<PrioritizedItem> matches= favouritesDao.query("ingesteduuid='" + escapeLiteral(favourite.label) + "' AND ingestedeventtype_id=" + favourite.startTime + " AND user_id=" + defaultUser.id);
            if (matches.size() > 0) {
                PrioritizedItem existing = matches.get(0);
                existing.priority += favourite.priority;
                favouritesDao.update(existing);
                favouritesDao.delete(favourite.id);
            } else {
                favourite.endTime = defaultUser.id;
                favouritesDao.update(favourite);
            }
        }
        if (existingUser.uuid != null) {
            // Only non-factory rows change owner; factory rows owned by the old profile keep its
            // uuid.
            sql = "UPDATE ingested SET user = ? WHERE user = ? AND isfactory = 0";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid, existingUser.uuid});
        }
        if (isNew) {
            sql = "UPDATE ingested SET user = ? WHERE user IS NULL AND isfactory = 0";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid});
        }
        IngestedToIngestedDao i2iDao = new IngestedToIngestedDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(defaultUser));
        // An empty filter lists all rows this DAO can see. Each row gets a copy owned by the
        // default user unless a row with the same parent, child and that user is found.
        ArrayList<ItemEntry> allEntries = i2iDao.listMatching("");
        for (ItemEntry entry : allEntries) {
            ArrayList<ItemEntry> foundEntries = i2iDao.listMatching("ingestedparentuuid='" + escapeLiteral(entry.uuid) + "' AND ingestedchilduuid='" + escapeLiteral(entry.name) + "' AND user='" + escapeLiteral(defaultUser.uuid) + "'");
            if (foundEntries.size() > 0) {
                continue;
            }
            ItemEntry clone = entry.copy();
            clone.servingSizeId = defaultUser.uuid;
            i2iDao.insert(clone);
        }

        // Events, reactions and reaction events move to the default user's numeric id; the ids are
        // concatenated, not bound.
        sql = "UPDATE ingestedevent SET user_id = " + defaultUser.id + " WHERE user_id = " + existingUser.id;
        this.database.execSQL(sql);
        sql = "UPDATE reaction SET user_id = " + defaultUser.id + " WHERE user_id = " + existingUser.id;
        this.database.execSQL(sql);
        sql = "UPDATE reactionevent SET user_id = " + defaultUser.id + " WHERE user_id = " + existingUser.id;
        this.database.execSQL(sql);

        ReactionEventTypeDao reactionDao = new ReactionEventTypeDao(EncryptedDbAdapter.getInstance().getDatabase(), new Account(defaultUser));
        // A type whose name the default user already has is folded in: its reactions are repointed
        // to the existing type, and it is deleted. Otherwise its groupId becomes the default
        // user's id and it is saved. A null name becomes the literal 'null' in the filter.
        ArrayList<SymptomType> reactions = reactionDao.queryWhere("user_id=" + existingUser.id);
        for (SymptomType reaction : reactions) {
            // Double single quotes so the name cannot end the SQL literal.
            String escapedName = reaction.name != null ? reaction.name.replace("'", "''") : null;
            ArrayList<SymptomType> foundReactions = reactionDao.queryWhere("name='" + escapedName + "' AND user_id=" + defaultUser.id);
            if (foundReactions.size() > 0) {
                sql = "UPDATE reaction SET reactioneventtype_id = " + foundReactions.get(0).id + " WHERE reactioneventtype_id = " + reaction.id;
                database.execSQL(sql);
                reactionDao.deleteById(reaction.id);
            } else {
                reaction.groupId = defaultUser.id;
                reactionDao.saveWithoutTransaction(reaction, false);
            }
        }
        if (existingUser.uuid != null) {
            sql = "UPDATE servingsize SET user = ? WHERE user = ? AND isfactory = 0";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid, existingUser.uuid});
        }
        if (isNew) {
            sql = "UPDATE servingsize SET user = ? WHERE user IS NULL AND isfactory = 0";
            this.database.execSQL(sql, new Object[]{defaultUser.uuid});
        }

        // The old profile is deleted only at the end, after its rows have moved and the default
        // user has been saved with a fresh lastModified.
        defaultUser.lastModified = new Date();
        userRepo.saveUser(defaultUser, true);
        userRepo.deleteById(existingUser.id);
    }

    /**
     * With exactly one user who has a uuid, an app_instance_id in that user's preferences is
     * copied to APP_INSTANCE. With several users, a new random id is stored there. With no users
     * nothing happens.
     */
    private void ensureAppInstanceId() throws IOException, GeneralSecurityException {
        UserRepository userRepo = new UserRepository(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<UserSettings> users = userRepo.getAllUsers();
        if (users.size() == 1) {
            // With a single user, copy that user's app instance id into the global preferences.
            for (UserSettings user : users) {
                if (user.uuid == null) {
                    continue;
                }
                UserStore store = new PrefsUserStore();
                SharedPreferences prefs = store.openPreferences(this.context, user.uuid);
                if (prefs.contains("app_instance_id")) {
                    // getSetting and saveSetting name no file. Each follows the openPreferences
                    // call for the file it works on: the user's file when reading, APP_INSTANCE
                    // when saving.
                    String appInstanceId = store.getSetting("app_instance_id");
                    if (appInstanceId != null) {
                        store.openPreferences(this.context, "APP_INSTANCE");
                        store.saveSetting("app_instance_id", appInstanceId);
                    }
                }
            }
        } else if (users.size() > 1) {
            // With several users, store a freshly generated instance id globally.
            String appInstanceId = UUID.randomUUID().toString();
            UserStore store = new PrefsUserStore();
            store.openPreferences(this.context, "APP_INSTANCE");
            store.saveSetting("app_instance_id", appInstanceId);
        }
    }

    @Override
    public void run() throws IOException, GeneralSecurityException {
        // This runs while every profile still exists. When both a You profile and an id-2 user are
        // present, the count is at least two, so a new random instance id is stored.
        ensureAppInstanceId();
        linkOrphanedChildren();
        mergeDefaultUser();
    }

}
