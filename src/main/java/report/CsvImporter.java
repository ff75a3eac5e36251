/*
 * Loads built-in reference data from CSV files in the app's assets into the database.
 * importEventTypes turns each row into a Brand record. importSymptoms turns each row into one or
 * two factory items through addCorrelation and findOrCreateItem, and links them when the row names
 * a second item. findOrCreateItem keeps the last category it resolved in lastFactory and
 * lastFactoryName across calls, so consecutive rows that share a factory id reuse one lookup.
 */
package report;

import android.content.Context;
import android.content.res.AssetManager;

import analysis.BrandDao;
import analysis.IngestedCategoryDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;

import app.account.SessionManager;
import app.model.Account;
import app.model.Brand;
import app.model.CloudStatus;
import app.model.FoodItem;
import app.model.ItemEntry;
import app.model.SortableRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class CsvImporter {

    private Context context;
    private SQLiteDatabase database;
    private IngestedToIngestedDao linkDao;
    private IngestedItemDao itemDao;
    private IngestedCategoryDao categoryDao;
    /**
     * This is the cache key for lastFactory: the factory id whose category was last found. It is
     * compared case-insensitively.
     */
    private String lastFactoryName = "";
    private SortableRecord lastFactory = null;

    public CsvImporter(final Context _context, final SQLiteDatabase _db) {
        context = _context;
        database = _db;

        Account a = SessionManager.createUserRepository();
        linkDao = new IngestedToIngestedDao(_db, a);
        itemDao = new IngestedItemDao(_db, a);
        categoryDao = new IngestedCategoryDao(_db);
    }

    /**
     * Returns the factory item with the normalized name, creating or updating it as needed, or
     * null when no category matches factoryId. An existing item that already has a uuid is
     * returned untouched, so repeated rows leave it unchanged.
     */
    private FoodItem findOrCreateItem(String uuid, String factoryName, String itemName, String factoryId) {
        // The name is normalized to an upper-case first letter and a lower-case rest, so "sEA
        // salt" becomes "Sea salt", and the lookup uses that form. An empty name stays empty.
        String n = itemName.toLowerCase();

        String s = itemName;
        if( n.length() > 0 ) {
            s = Character.toString(n.charAt(0)).toUpperCase();
        }
        if( n.length() > 1 ) {
            s = s + n.substring(1);
        }
        n = s;
        String q = "name=\"" + n.replaceAll("'", "'") + "\" AND isfactory = 1";
        ArrayList<FoodItem> items = itemDao.findWhere(q);

        boolean newRecord;
        FoodItem item;

        // If several factory items share the name, only the first match is used.
        if( items.size() > 0 ) {
            item = items.get(0);

            // Already has a uuid, nothing to update
            if( item.uuid != null && item.uuid.length() > 0 ) {
                return item;
            }
            newRecord = false;
        }
        else {
            newRecord = true;
            item = null;
        }

        String factoryUuid = null;

        // A non-empty factoryName is looked up as an item name, and that item's uuid becomes the
        // remote id.
        if( factoryName != null && factoryName.length() > 0 ) {
            FoodItem factory = itemDao.findByName(factoryName);
            factoryUuid = factory.uuid;
        }

        if( newRecord ) {
            item = new FoodItem();
        }

        item.uuid = uuid;

        item.name = n;
        item.locked = false;
        item.ingredientOnly = true;
        item.remoteId = factoryUuid;
        item.brand = null;
        item.builtIn = true;
        item.updatedAt = 0;
        item.creationDate = 0;
        item.cloudStatus = CloudStatus.INCLOUD.ordinal();

        // The category lookup is repeated only when the factory id differs from the last one
        // resolved. A miss returns null before the item is saved and leaves the cache as it was.
        if( lastFactory == null || factoryId.equalsIgnoreCase(lastFactoryName) == false ) {
            String fq = "name=\"" + factoryId + "\"";
            ArrayList<SortableRecord> fl = categoryDao.query(fq);

            if( fl.size() == 0 ) {
                // No category matches the factory id from the csv
                return null;
            }

            lastFactory = fl.get(0);
            lastFactoryName = factoryId;
        }

        item.category = lastFactory.id;

        if( newRecord ) {
            // Needed for linking parents/ingredients
            item.uuid = itemDao.insertAndGetUuid(item);
        }
        else {
            // An existing item without a uuid is updated in place with the csv uuid and the fields
            // set above.
            itemDao.updateById(item, item.id);
        }

        return item;
    }

    /**
     * With no ingredient, this only makes sure the parent-name item exists. Otherwise it makes
     * sure both items exist and inserts a link with quantity 1.0. The link's first uuid is the
     * ingredient-name item's and its second is the parent-name item's. The link is added only when
     * neither lookup returned null.
     */
    private void addCorrelation(String uuid, String factoryName, String parent, String ingredient, String factoryId) {
        if( ingredient == null ) {
            findOrCreateItem(uuid, factoryName, parent, factoryId);
        }
        else {
            FoodItem p = findOrCreateItem(uuid, factoryName, ingredient, factoryId);
            FoodItem c = findOrCreateItem(uuid, factoryName, parent, factoryId);

            if( p != null && c != null ) {
                ItemEntry ie = new ItemEntry(-1, p.uuid, c.uuid, 1.0f, null, null);
                linkDao.insert(ie);
            }
        }
    }

    /**
     * Reads each line of the asset file, splits it on commas and inserts a Brand built from the
     * first two fields. Lines with fewer than two fields are skipped. An IOException is printed
     * and ends the import, and rows already inserted are kept.
     */
    public void importEventTypes(final String inFile) {
        AssetManager am = context.getAssets();

        BufferedReader br = null;
        BrandDao brandDao = new BrandDao(database);

        try {
            String line = "";

            InputStream is = am.open(inFile);

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                String[] items = line.split(",");

                if( items.length > 1) {
                    String name = items[0];
                    String factory = items[1];

                    brandDao.insert(new Brand(name, factory, false, "-1"));
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if( br != null ) {
                    br.close();
                }
            }
            catch( IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rows with fewer than four fields are skipped. Each row first makes sure an item exists for
     * its name column. If the row has a further value, that value and the name go to
     * addCorrelation so that the two items are linked.
     */
    public void importSymptoms(final String inFile) {
        AssetManager am = context.getAssets();

        BufferedReader br = null;

        try {
            //Csv1	 Csv2	Csv3	Csv4	Csv5
            //uuid	factoryid	factoryname	name	ingredient
            String line = "";
            InputStream is = am.open(inFile);

            br = new BufferedReader(new InputStreamReader(is));

            while ((line = br.readLine()) != null) {
                String[] items = line.split(",");

                if( items.length > 3) {
                    String uuid = items[0];
                    String factoryid = items[1];
                    String factoryname = items[2];
                    String[] tokens = items[3].split("\"");

                    // A quote in the name column means the name may contain commas, so the whole
                    // line is split again on double quotes. For example, 'u,f,n,"Salt,
                    // sea",Pepper' gives 'u,f,n,', 'Salt, sea' and ',Pepper'. The name is 'Salt,
                    // sea', and splitting ',Pepper' on commas gives '' and 'Pepper', so
                    // morefields[1] holds the linked name.
                    if( tokens.length > 1 ) {
                        // quoted name

                        tokens = line.split("\"");
                        String keyname = tokens[1].trim();
                        if( keyname.length() > 0 ) {
                            addCorrelation(uuid, factoryname, keyname, null, factoryid);

                            if( tokens.length > 2 ) {
                                String[] morefields = tokens[2].split(",");
                                if( morefields.length > 1 ) {
                                    String child = morefields[1].trim();
                                    if( child.length() > 0 ) {
                                        // The second call passes no factory name, so a linked item
                                        // created here gets a null remote id.
                                        addCorrelation(uuid, null, child, keyname, factoryid);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // Unquoted row
                        String keyname = items[3].trim();
                        if( keyname.length() > 0 ) {
                            addCorrelation(uuid, factoryname, keyname, null, factoryid);
                            if( items.length > 4) {
                                String child = items[4].trim();
                                if (child.length() > 0) {
                                    addCorrelation(uuid, null, child, keyname, factoryid);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            // An IOException stops the import after it is printed, and rows already processed stay
            // in the database.
            e.printStackTrace();
        } finally {
            try {
                if( br != null ) {
                    br.close();
                }
            }
            catch( IOException e) {
                e.printStackTrace();
            }
        }
    }
}
