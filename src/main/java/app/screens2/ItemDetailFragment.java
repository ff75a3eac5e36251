/*
 * Shows one stored diary item (food, drink, medication, supplement or another category) together
 * with its child items, and lets the user edit, copy, delete or save it through DAOs that share
 * one SQLCipher database handle. onCreateView loads the child links and the category, then
 * rebuildRows turns the item into row models and views. Row, picker and dialog callbacks edit the
 * item and the two parallel child lists, childUuids and childLinks, and most of them call
 * rebuildRows again. Saving runs saveItem, then detectChanges, then handleSaveChoice, then
 * finishSave; edits to an item already in use can end in saveAsNewItem and replaceItem, which
 * repoint stored references to the new uuid. The static factories set listeners and mode as fields
 * before the fragment is shown, so the screen's behaviour depends on which factory built it.
 */
package app.screens2;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.FavouritesDao;
import analysis.FlattenedDao;
import analysis.IngestedCategoryDao;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedItemDao;
import analysis.ScoreDao;
import analysis.IngestedToIngestedDao;
import analysis.ServingSizeDao;
import app.barcode2.BarcodeResultListener;
import app.cloud.client.ApiRequest;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;
import app.diary.ui.DiaryStore;
import app.diary.ui.DiaryView;
import app.diary.ui.OptionsCallback;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.SearchCallback;
import app.diary.ui.ValueCallback;
import icons.IconMapper;
import app.model.FoodItem;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.IngestedTag;
import app.model.ItemEntry;
import app.model.PrioritizedItem;
import app.model.ServingSize;
import app.model.SortableRecord;
import app.model.Account;
import app.symptoms.IngredientQuantityDialog;
import app.symptoms.ValuePickListener;
import app.ui.dialogs.BaseFragment;
import model.AccurateRow;
import model.DefaultSize;
import model.DeletableTextRow;
import model.FieldRow;
import model.HeaderRow;
import model.HierarchyRow;
import model.IconTextRow;
import model.ItemList;
import model.NameHolder;
import model.QuantityRow;
import model.RangeRecord;
import model.TextValue;
import report.IngestedItemSaver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

/**
 * Implements many listener interfaces so that rows, pickers and dialogs can call straight back
 * into this screen. Several of those methods here are empty or only return false.
 */
public class ItemDetailFragment extends BaseFragment
        implements DiaryStore, DiaryView, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, ValueCallback, ScreenCallbacks,
        SymptomSelectionListener, BarcodeResultListener, SearchCallback, ValuePickListener {
    /**
     * Set in onCreateView from item.category. Its name picks which rows rebuildRows shows and
     * which save fields saveItem reads.
     */
    SortableRecord category = null;
    FoodItem item;
    /**
     * childUuids and childLinks are parallel lists: index i of one belongs to index i of the
     * other. rebuildRows, findChildLink, removeEntry and onReplaced find a link through
     * childUuids.indexOf, so every add or remove must change both lists at the same position.
     */
    ArrayList childUuids = null;
    private ArrayList childLinks;
    /**
     * Snapshots of the children as loaded, which detectChanges compares against and copyItem
     * copies from. onCreateView makes separate working copies of them, but newCopyInstance passes
     * the same list objects for both, so in that case the originals and the working lists are one
     * list.
     */
    private ArrayList originalChildUuids = null;
    private ArrayList originalLinks;
    RowAdapter rowAdapter;
    /**
     * Picks the title, whether the copy and delete buttons appear, the starting change type in
     * saveItem, and how many fragments are popped after a save.
     */
    private ScreenMode mode;
    /**
     * Gets hasEntry or onReplaced after a save. copyItem always passes null here, so a copy never
     * reports back through it.
     */
    private DiaryStore itemListener = null;
    /**
     * Cleared after the copy notice is shown, so the dialog appears only once per instance even if
     * the view is created again.
     */
    private boolean showCopyNotice = true;
    /**
     * Passed to IngestedItemSaver as the share flag. handleSaveChoice sets it, either directly or
     * through the dialog listeners it creates.
     */
    boolean communityShare = false;
    private DiaryView parentListener = null;
    OptionsCallback parentFragment = null;
    private ScoreDao tagDao;
    private IngestedToIngestedDao childLinkDao;
    private IngestedCategoryDao categoryDao;
    IngestedItemDao itemDao;
    private IngestedDetailDao detailDao;
    private IngestedEventDao eventDao;
    private ServingSizeDao servingDao;
    private FavouritesDao fieldDao;
    private SQLiteDatabase database;
    private ScrollView scrollView;
    /**
     * Maps each old serving size uuid to the uuid of its copy. saveAsNewItem fills it and
     * replaceItem reads it, so it must be filled before replaceItem runs with newChildren true.
     */
    private HashMap copiedUuids;
    IngestedEvent parentEvent;
    private View rootView;
    /**
     * When true, onSelected and onDeselected change the child lists. When false, they change the
     * item's "kind of" reference (remoteId).
     */
    boolean addingChildMode;
    String parentName;
    private View.OnClickListener rowClickListener;
    /**
     * Holds the serving size uuid of the last child row that had one. onSearch uses it as a
     * fallback when a child link has no serving id of its own.
     */
    private String servingSizeUuid = null;
    private int menuItemId;
    /**
     * Sorts map entries with EntryValueComparator and copies them into a LinkedHashMap, which
     * keeps insertion order, so iterating the result follows the sorted order. The input map is
     * not changed.
     */
    private static HashMap sortEntries(HashMap map) {
        // map.entrySet() converted
        // to list
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new EntryValueComparator());
        HashMap temp = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    /**
     * String.valueOf turns null into the text "null" before quoting. The result is a single-quoted
     * SQL literal with any inner quotes doubled, so O'Brien becomes 'O''Brien'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Makes modified take the place of original. When newChildren is false, it only tells the
     * parent listener and navigates away. When true, it repoints base items, diary details, links
     * and favourites to modified.uuid, records the change, soft-deletes original, and then
     * navigates.
     */
    @SuppressWarnings("unchecked")
    final void replaceItem(FoodItem original, FoodItem modified, boolean newChildren) {
        original.logFields();
        modified.logFields();
        if (newChildren) {
            // Each statement embeds the current time in milliseconds as lastmodified and sets
            // syncstatus to 0, as every other edit in this class does.
            Date now = new Date();
            String query1 = "UPDATE ingested SET baseitem=?, lastmodified=" + now.getTime()
                    + ", syncstatus=0 WHERE baseitem=? AND user=?";
            database.beginTransaction();
            try {
                database.execSQL(query1, new Object[] {modified.uuid, original.uuid, SessionManager.createUserRepository().uuid});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Joins events with their detail rows to find the current user's events that contain
            // the original item. Each event is then loaded again with its details below.
            String where = "b.ingestedevent_id=a._id AND b.ingesteduuid=" + sqlLiteral(original.uuid) + " AND a.user_id="
                    + SessionManager.getInstance().getCurrentUser().id;
            ArrayList<IngestedEvent> events = (ArrayList<IngestedEvent>) eventDao.queryJoined("ingestedevent a, ingesteddetail b", where, null);
            for (IngestedEvent event : events) {
                String detailWhere = "ingestedevent_id=" + event.id + " AND ingesteduuid=" + sqlLiteral(original.uuid);
                ArrayList<IngestedDetail> details = (ArrayList<IngestedDetail>) detailDao.queryDetails(detailWhere);
                for (IngestedDetail detail : details) {
                    detail.itemId = modified.uuid;
                    // Serving size ids are swapped through copiedUuids. A detail whose serving
                    // size was not copied gets null here.
                    detail.servingSizeId = (String) copiedUuids.get(detail.servingSizeId);
                    detailDao.updateInTransaction(detail);
                }
                // Events are marked modified even though only their detail rows changed, so the
                // event itself is picked up again by sync.
                event.syncStatus = 0;
                event.lastModified = now;
                eventDao.markDirtyInTransaction(event);
            }
        }
        // Skipped in COPY_PREVIEW, so the parent listener is not told that the original was
        // replaced.
        if (parentListener != null && this.mode != ScreenMode.COPY_PREVIEW)
            parentListener.setTimes(original.uuid, modified.uuid);
        if (newChildren) {
            String updateParent = "UPDATE ingestedtoingested SET ingestedchilduuid=?" + " WHERE ingestedchilduuid=?"
                    + " AND user=?";
            Date now = new Date();
            // Its subquery looks for links whose child is already modified.uuid, so it has to run
            // after updateParent has repointed those links. Run earlier, it would match no
            // parents.
            String updateChild = "UPDATE ingested SET lastmodified=" + now.getTime() + ", syncstatus=0" + " WHERE uuid IN "
                    + "(SELECT ingestedparentuuid FROM ingestedtoingested WHERE" + " ingestedchilduuid=?)" + " AND user=?";
            String updateFav = "UPDATE favourites SET ingesteduuid=?" + " WHERE ingesteduuid=?"
                    + " AND user_id=" + SessionManager.getInstance().getCurrentUser().id;
            database.beginTransaction();
            try {
                database.execSQL(updateParent, new Object[] {modified.uuid, original.uuid, SessionManager.createUserRepository().uuid});
                database.execSQL(updateChild, new Object[] {modified.uuid, SessionManager.createUserRepository().uuid});
                database.execSQL(updateFav, new Object[] {modified.uuid, original.uuid});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        if (newChildren) {
            // Records an (old uuid, 1, new uuid) row in ingestedchanges in its own transaction,
            // after the repointing above has been committed.
            String updateParent = "INSERT INTO ingestedchanges VALUES (?, 1, ?)";
            database.beginTransaction();
            try {
                database.execSQL(updateParent, new Object[] {original.uuid, modified.uuid});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // The original is soft-deleted and saved as modified rather than removed, and then its
            // own child links are deleted by parent uuid.
            original.deleted = true;
            original.lastModified = new Date();
            original.syncStatus = 0;
            itemDao.saveInTransaction(original);
            childLinkDao.deleteByParent(original.uuid);
        }
        // Runs whether or not newChildren was set, so this screen always leaves after a replace.
        navigateAfterSave();
    }

    /**
     * Asks for a sync and then goes back through the host activity, which is the fallback exit
     * used by finishSave.
     */
    private void returnToDiary() {
        MySymptomsApplication.getInstance().requestSync();
        ((MySymptomsActivity)getActivity()).handleBack();
    }

    private void reinitDaos() {
        initDaos();
    }

    /**
     * Rebuilds the whole screen from item, category and the child lists. It first builds an
     * ordered list of row models, then creates one view per row inside a fresh vertical
     * LinearLayout in the scroll view. It needs category and rowClickListener to be set already,
     * as onCreateView does before its first call.
     */
    private void rebuildRows() {
        ArrayList rows = new ArrayList();
        IconMapper mapper = new IconMapper(database);
        rows.add(new DefaultSize(10));
        if (parentName != null)
            rows.add(new HierarchyRow(item.name, "  (in " + parentName + ")"));
        String buttonText = item.name;
        int iconId = mapper.iconFor(item);
        rows.add(new HeaderRow(iconId, buttonText, null));
        // Only these four categories (matched ignoring case) get the brand row and the barcode
        // row. The literal text "null" in brand is shown as empty.
        if (category.name.equalsIgnoreCase("Drinks") || category.name.equalsIgnoreCase("Foods") || category.name.equalsIgnoreCase("Medications")
                || category.name.equalsIgnoreCase("Supplements")) {
            String brand = "";
            if (item.brand != null && !item.brand.equalsIgnoreCase("null"))
                brand = item.brand;
            rows.add(new NameHolder(brand));
            FieldRow row = new FieldRow(null, "BARCODE", item.barcode, null, true, -1, null);
            rows.add(row);
        }

        if (category.name.equalsIgnoreCase("Drinks") || category.name.equalsIgnoreCase("Foods") || category.name.equalsIgnoreCase("Medications")
                || category.name.equalsIgnoreCase("Supplements")) {
            // Builds one selectable row per quantity category, with the category's database id as
            // the row id, or "-1" when no category of that name exists. onItemSelected later
            // parses that id into item.category.
            String quantityModes[] = {"Drinks", "Foods", "Medications", "Supplements"};
            ArrayList list = new ArrayList();
            int which = 0;
            for (int ii = 0; ii < 4; ii++) {
                String name = quantityModes[ii];
                iconId = mapper.getIconId(name);
                ArrayList list2 = categoryDao.query("name=\"" + name + "\"");
                long catId = -1;
                if (list2.size() > 0)
                    catId = ((SortableRecord)list2.get(0)).id;
                IconTextRow text = new IconTextRow("" + catId, iconId, name, true, false, true, -1);
                list.add(text);
                // which is the index of the current category. Inside this branch one of the four
                // names always matches, so for example "Medications" gives 2.
                if (quantityModes[ii].equalsIgnoreCase(category.name))
                    which = ii;
            }
            rows.add(new ItemList(iconId, list, which));
        } else {
            // Any other category is shown as a plain read-only field and cannot be changed here.
            FieldRow row = new FieldRow(null, "CATEGORY", category.name, null, true, -1, null);
            rows.add(row);
        }
        String kindPathWithHtml = null;
        IngestedItemDao iDao = new IngestedItemDao(database, SessionManager.createUserRepository());
        // remoteId holds the uuid of the item this one is "a kind of". When no item is found, the
        // field shows null.
        FoodItem kind = iDao.findByUuid(item.remoteId);
        if (kind != null)
            kindPathWithHtml = kind.name;
        FieldRow row = new FieldRow(null, "A KIND OF", kindPathWithHtml, null, true, -1, null);
        rows.add(row);
        if (category.name.equalsIgnoreCase("Foods")) {
            // Shows "Yes" when ingredientOnly is false and "No" when it is true. navigateBack
            // flips this flag.
            String yn = item.ingredientOnly ? "No" : "Yes";
            iconId = mapper.getIconId("");
            row = new FieldRow(null, "MY RECIPE", yn, null, true, -1, null);
            rows.add(row);
        }
        String source = item.source;
        if (source == null)
            source = "";
        String html = null;
        // Only this source value gets a link; any other source is shown as plain text, and a null
        // source as an empty string.
        if (source.equalsIgnoreCase("Open Food Facts"))
            html = "<a href=\"https://openfoodfacts.org\">Open Food Facts</a>";
        row = new FieldRow(null, "SOURCE", source, null, false, -1, html);
        rows.add(row);
        String contentType = "CONTENTS";
        if (category.name.equalsIgnoreCase("Foods") || category.name.equalsIgnoreCase("Drinks") || category.name.equalsIgnoreCase("Medications")
                || category.name.equalsIgnoreCase("Supplements"))
            contentType = "INGREDIENTS";
        // For Exercises and Environment, children are shown as deletable text rows without
        // quantities.
        boolean isTags = false;
        if (category.name.equalsIgnoreCase("Exercises") || category.name.equalsIgnoreCase("Environment"))
            isTags = true;
        rows.add(new TextValue(contentType));
        iconId = mapper.getIconId("green_plus");
        rows.add(new IconTextRow("-1", iconId, "Add...", null, false, true, -1));
        // Maps each child uuid to its name, skipping uuids that no longer resolve, and orders the
        // map with sortEntries, so rows appear in the order set by EntryValueComparator.
        HashMap itemHash = new HashMap();
        for (String uuid : (ArrayList<String>)childUuids) {
            FoodItem i = iDao.findByUuid(uuid);
            if (i == null)
                continue;
            String name = i.name;
            itemHash.put(uuid, name);
        }
        itemHash = sortEntries(itemHash);
        Iterator uniterator = itemHash.entrySet().iterator();
        while (uniterator.hasNext()) {
            Map.Entry me = (Map.Entry)uniterator.next();
            String uuid = (String)me.getKey();
            FoodItem i = iDao.findByUuid(uuid);
            if (i == null)
                continue;
            // Icon choice: an ingredientOnly item with ingredientCount above 0 gets the recipe
            // icon, an ingredientOnly item with 0 gets the ingredient icon, and anything else gets
            // the diary icon.
            boolean ingredient = i.ingredientOnly;
            int icon = R.drawable.category_diary;
            if (ingredient) {
                if (i.ingredientCount > 0)
                    icon = R.drawable.category_recipe;
                else
                    icon = R.drawable.category_ingredient;
            }
            // The shown quantity is the link quantity times the serving size. For example,
            // quantity 2 of a serving with size 30 shows 60 with that serving's abbreviation.
            // Without a serving size found, it stays 1 with no unit, whatever the link quantity
            // is.
            float qty = 1;
            String servingName = null;
            // The sorted order differs from list order, so the matching link is found through the
            // child's position in childUuids.
            int childIndex = childUuids.indexOf(uuid);
            ItemEntry childLink = (ItemEntry)childLinks.get(childIndex);
            if (childLink != null) {
                float linkQuantity = childLink.quantity;
                ServingSize ss = servingDao.findByUuid(childLink.itemId);
                if (ss != null) {
                    // the serving size only applies when it can be found
                    qty = linkQuantity * ss.size;
                    servingName = ss.abbreviation;
                    servingSizeUuid = ss.uuid;
                }
            }
            if (isTags)
                rows.add(new DeletableTextRow(0, icon, i.name, i, i.uuid));
            else
                rows.add(new QuantityRow(0, icon, qty, servingName, i.name, i, i.uuid));
        }
        rows.add(new DefaultSize(10));
        // The accuracy row and the COPY (1002) and DELETE (1001) buttons appear only for items
        // that already exist. showPage routes those ids.
        if (this.mode != ScreenMode.CREATE)
            rows.add(new AccurateRow());
        if (this.mode != ScreenMode.CREATE) {
            rows.add(new DefaultSize(20));
            rows.add(new RangeRecord(1002, "COPY", getResources().getColor(R.color.button_grey), -1));
            rows.add(new RangeRecord(1001, "DELETE", getResources().getColor(R.color.button_red), -1));
        }
        rows.add(new DefaultSize(10));
        // Two numbers go to RowAdapter: 3 for Foods and 2 for other categories, then the child
        // count plus one. For example, a Drinks item with 2 children gives {2, 3}.
        int rowConfig[] = {3, childUuids.size() + 1};
        if (!category.name.equalsIgnoreCase("Foods")) {
            rowConfig = new int[]{2, childUuids.size() + 1};
        }
        rowAdapter = new RowAdapter(getActivity(), this, rows, rowConfig);
        LinearLayout parent = new LinearLayout(getActivity());
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        parent.setPadding(0, 0, 0, 0);
        // Old views are removed first, so each rebuild replaces the screen instead of adding to
        // it.
        scrollView.removeAllViews();
        scrollView.addView(parent);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        for (int ii = 0; ii < rowAdapter.getCount(); ii++) {
            View v = rowAdapter.createRowView(ii);
            // Each view's id is its row index, and every view shares rowClickListener.
            v.setId(ii);
            if (ii > 0)
                params.addRule(RelativeLayout.BELOW, ii - 1);
            parent.addView(v, params);
            v.setOnClickListener(this.rowClickListener);
        }
        scrollView.invalidate();
    }

    /**
     * The toast appears only when a parent listener exists and reports that no date is set for
     * this uuid.
     */
    private void showAlreadyAddedToast() {
        // The item is already in the event
        if (this.parentListener != null) {
            boolean isDateSet = this.parentListener.isDateSet(item.uuid);
            if (!isDateSet) {
                Toast.makeText(getActivity(), "Item already added to event", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns NEW_ITEM when the uuid is not stored. Otherwise it starts at NO_CHANGE and only ever
     * raises the result to ONLY_BARCODE_ADDED or OTHER_CHANGES. For example, a stored null barcode
     * with a new "123" and nothing else changed gives ONLY_BARCODE_ADDED, while any field, child
     * or link difference gives OTHER_CHANGES. Links are compared by position, so a reordered list
     * also counts as changed.
     */
    private ChangeType detectChanges() {
        // Compares the edited item with the stored one and
        // returns the kind of change.
        FoodItem existingItem = itemDao.findByUuid(item.uuid);
        if (existingItem == null)
            return ChangeType.NEW_ITEM;
        ChangeType type = ChangeType.NO_CHANGE;
        // The item IS in the database
        String existingCode = existingItem.barcode;
        if (existingCode == null && item.barcode != null) {
            type = ChangeType.ONLY_BARCODE_ADDED;
        } else if (existingCode != null && !existingCode.equalsIgnoreCase(item.barcode)) {
            type = ChangeType.OTHER_CHANGES;
        }
        // check for changes to the item's own fields
        if (item.compareDetails(existingItem) != 0)
            type = ChangeType.OTHER_CHANGES;
        // check for changes to children
        if (!this.childUuids.containsAll(this.originalChildUuids) || this.childUuids.size() != this.originalChildUuids.size())
            type = ChangeType.OTHER_CHANGES;
        // child links have changed?
        if (originalLinks.size() != childLinks.size()) {
            // Links are compared pairwise only when both lists have the same length; a different
            // length already counts as a change.
            type = ChangeType.OTHER_CHANGES;
        } else {
            for (int ii = 0; ii < originalLinks.size(); ii++) {
                ItemEntry one = (ItemEntry)originalLinks.get(ii);
                ItemEntry two = (ItemEntry)childLinks.get(ii);
                if (!one.isSameAs(two))
                    type = ChangeType.OTHER_CHANGES;
            }
        }
        return type;
    }

    /**
     * Opens the duplicates screen for this item; showPage reaches it with id 1003.
     */
    private void openDiaryEntry() {
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        DuplicatesFragment fragment = DuplicatesFragment.newInstance(item.uuid, item.name);
        activity.showFragment(fragment, true);
    }

    /**
     * Lets the user choose between applying the edits to existing uses or saving a new item. Each
     * button's listener gets both the original and the modified item.
     */
    private void showModifiedDialog(FoodItem original, FoodItem modified) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        builder.setTitle("Modified Item");
        builder.setMessage("This item is already used in your diary.\n\n" + "Would you like to apply these changes to existing diary events, foods, and recipes OR create a new item?").setCancelable(false)
                .setPositiveButton("Apply Changes", new ConfirmSaveDialogListener(this, original, modified))
                .setNegativeButton("New Item", new SaveOrCancelDialogListener(this, original, modified));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Items with ingredientOnly false are always saved privately. For the others, the user's
     * settings decide: alwaysAsk is checked first and shows a share dialog whose buttons call back
     * into this fragment, alwaysShare shares at once, and otherwise the item stays private.
     */
    private void handleSaveChoice(final ChangeType type) {
        if (!item.ingredientOnly) {
            this.communityShare = false;
            finishSave(type);
            return;
        }
        if (SessionManager.getInstance().getCurrentUser().alwaysAsk) {
            final CharSequence[] items = {"Always"};
            ArrayList itemsSelected = new ArrayList();
            AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
            builder.setTitle("Please share this item with the mySymptoms community.");
            builder.setMultiChoiceItems(items, null, new ToggleOptionListener(this));
            builder.setCancelable(false).setPositiveButton("SHARE", new ConfirmSaveListener(this, type)).setNegativeButton("PRIVATE",
                    new ResetDialogListener(this, type));
            final AlertDialog alert = builder.create();
            alert.show();
        } else if (SessionManager.getInstance().getCurrentUser().alwaysShare) {
            this.communityShare = true;
            finishSave(type);
        } else {
            this.communityShare = false;
            finishSave(type);
        }
    }

    /**
     * Reads the brand field, sets modification time and sync state, and works out the change type.
     * Only NEW_ITEM and OTHER_CHANGES set the busy flag and go through the share choice; NO_CHANGE
     * and ONLY_BARCODE_ADDED go straight to finishSave.
     */
    private void saveItem() {
        String barcode = null;
        if (category.name.equalsIgnoreCase("Drinks") || category.name.equalsIgnoreCase("Foods") || category.name.equalsIgnoreCase("Medications")
                || category.name.equalsIgnoreCase("Supplements")) {
            String tmpCode = this.rowAdapter.brandInput.getText().toString();
            if (tmpCode.length() > 0) {
                barcode = tmpCode;
            }
        }
        // The value typed into the adapter's brandInput becomes item.brand. Empty input, or any
        // category outside the four above, gives null.
        this.item.brand = barcode;
        item.lastModified = new Date();
        item.syncStatus = 0;
        // The mode sets the starting type: NO_CHANGE for VIEW, PREVIEW and COPY_PREVIEW, and
        // NEW_ITEM otherwise. detectChanges replaces it whenever the item already has a uuid.
        ChangeType type = ChangeType.NEW_ITEM;
        if (this.mode == ScreenMode.VIEW || this.mode == ScreenMode.PREVIEW || this.mode == ScreenMode.COPY_PREVIEW) {
            type = ChangeType.NO_CHANGE;
        }
        if (item.uuid != null) {
            type = detectChanges();
        }
        if (type != ChangeType.NEW_ITEM && type != ChangeType.OTHER_CHANGES) {
            finishSave(type);
            return;
        }
        if (parentFragment != null)
            parentFragment.setBusy(true);
        handleSaveChoice(type);
    }

    /**
     * Asks for the first of two delete confirmations; the "Yes" and "No" buttons are handled by
     * listener objects that hold this fragment.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        builder.setTitle("Delete Item");
        builder.setMessage("This will delete all occurances of this item.\n\n" + "Are you sure?").setCancelable(false).setPositiveButton("Yes", new ConfirmDialogListener(this))
                .setNegativeButton("No", new CancelDialogListener2(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens a new screen on a clone of the item with no uuid, a fresh creation time, builtIn false
     * and " COPY" added to its name. The children come from the original snapshots, not the edited
     * lists. PREVIEW becomes COPY_PREVIEW and every other mode becomes COPY. If cloning fails,
     * only a toast is shown.
     */
    private void copyItem() {
        try {
            FoodItem copiedFoodItem = (FoodItem)item.clone();
            copiedFoodItem.uuid = null;
            copiedFoodItem.creationDate = new Date().getTime();
            copiedFoodItem.builtIn = false;
            copiedFoodItem.name = copiedFoodItem.name + " COPY";
            ArrayList copiedChildEntries = ItemEntry.copyList(originalLinks);
            ArrayList copiedChildUuids = (ArrayList)originalChildUuids.clone();
            MySymptomsActivity activity = (MySymptomsActivity)getActivity();
            ScreenMode newMode = mode == ScreenMode.PREVIEW ? ScreenMode.COPY_PREVIEW : ScreenMode.COPY;
            // With no item listener, finishSave on the copy takes the parentFragment/COPY branch
            // and pops two fragments.
            DiaryStore nextListener = null;
            ItemDetailFragment nextFragment = ItemDetailFragment.newCopyInstance(nextListener, parentListener, parentFragment, copiedFoodItem, null, newMode,
                    copiedChildUuids, copiedChildEntries);
            activity.showFragment(nextFragment, true);
        } catch (CloneNotSupportedException e) {
            Toast.makeText(getActivity(), "Sorry - something went wrong!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Saves the edited item under a new identity and leaves the stored one in place. The stored
     * version is loaded before uuid is cleared, because its uuid is needed afterwards; after the
     * save, item.uuid is read as the new item's id.
     */
    private void saveAsNewItem() {
        FoodItem oldItem = itemDao.findByUuid(item.uuid);
        IngestedItemSaver saver = new IngestedItemSaver(database, SessionManager.createUserRepository());
        item.lastModified = new Date();
        item.builtIn = false;
        item.syncStatus = 0;
        item.uuid = null;
        try {
            // If the saver throws, only a toast is shown and copiedUuids is not rebuilt.
            saver.saveIngested(this, item, childLinks, ChangeType.OTHER_CHANGES, communityShare);
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), "Sorry - something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        copiedUuids = new HashMap();
        ServingSizeDao dao = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ArrayList<ServingSize> list = (ArrayList<ServingSize>)dao
                .findWhere("ingesteduuid=" + sqlLiteral(oldItem.uuid) + " AND user=" + sqlLiteral(SessionManager.createUserRepository().uuid));
        // Each serving size of the old item is copied to the new item with a fresh random uuid.
        // The old-to-new pair is kept in copiedUuids so replaceItem can repoint detail rows.
        for (ServingSize ss : list) {
            ServingSize copy = new ServingSize(ss);
            copy.item = item.uuid;
            copy.uuid = UUID.randomUUID().toString();
            dao.insertOrGetId(copy);
            copiedUuids.put(ss.uuid, copy.uuid);
        }
        // With an item listener, the caller is told of the replacement and the screen closes.
        // Without one, the user is asked whether existing uses should move to the new item.
        if (itemListener != null) {
            itemListener.onReplaced(oldItem.uuid, item.uuid);
            MySymptomsApplication.getInstance().requestSync();
            ((MySymptomsActivity)getActivity()).handleBack();
        } else {
            saveAsNewAfterChange(oldItem, item);
        }
    }

    /**
     * Removes every trace of the item in this order: detail rows (marking their events modified),
     * tags, links where it is parent or child, and favourites. It then soft-deletes the item, asks
     * for a sync and notifies listeners.
     */
    final void deleteItemCascade() {
        String query = "ingesteduuid=" + sqlLiteral(item.uuid);
        // delete the item's detail rows and mark their events dirty
        ArrayList<IngestedDetail> details = detailDao.queryDetails(query);
        for (int ii = 0; ii < details.size(); ii++) {
            IngestedDetail detail = details.get(ii);
            // An event is marked modified only if it still exists; the detail row is deleted
            // either way.
            IngestedEvent event = eventDao.findById(detail.eventId);
            if (event != null) {
                event.lastModified = new Date();
                event.syncStatus = 0;
                eventDao.markDirtyInTransaction(event);
            }
            detailDao.deleteInTransaction(detail.id);
        }
        // delete tags
        query = "ingesteduuid=" + sqlLiteral(item.uuid);
        ArrayList<IngestedTag> tags = tagDao.queryWhere(query);
        for (int ii = 0; ii < tags.size(); ii++) {
            IngestedTag tag = tags.get(ii);
            tagDao.deleteInTransaction(tag.id);
        }
        // delete links where the item is parent or child, and remove
        // the item from each linked parent's ingredient names and count
        query = "ingestedparentuuid=" + sqlLiteral(item.uuid) + " OR ingestedchilduuid=" + sqlLiteral(item.uuid);
        ArrayList<ItemEntry> list = childLinkDao.listForUser(query);
        for (int ii = 0; ii < list.size(); ii++) {
            ItemEntry i2i = list.get(ii);
            // i2i.uuid holds the link's parent uuid, as onSelected sets it.
            FoodItem parent = itemDao.findByUuid(i2i.uuid);
            if (parent != null) {
                // The ", name" form is removed first so a later list entry leaves no stray
                // separator. For example, removing "Pepper" turns "Salt, Pepper" into "Salt". The
                // count then drops by one for each link.
                parent.ingredientNames = parent.ingredientNames.replace(", " + item.name, "");
                parent.ingredientNames = parent.ingredientNames.replace(item.name, "");
                parent.ingredientCount--;
                parent.lastModified = new Date();
                parent.syncStatus = 0;
                itemDao.saveInTransaction(parent);
            }
            childLinkDao.deleteWithTransaction(i2i.id);
        }
        // delete favourites
        query = "ingesteduuid=" + sqlLiteral(item.uuid);
        ArrayList<PrioritizedItem> favs = fieldDao.query(query);
        for (int ii = 0; ii < favs.size(); ii++) {
            PrioritizedItem fav = favs.get(ii);
            fieldDao.deleteInTransaction(fav.id);
        }
        // mark the ingested item deleted
        item.deleted = true;
        item.lastModified = new Date();
        item.syncStatus = 0;
        itemDao.saveInTransaction(item);
        MySymptomsApplication.getInstance().requestSync();
        // Clears "kind of" references and the flattened entry for this uuid before the parent
        // listener is called.
        notifyItemChanged(item.uuid);
        if (parentListener != null) {
            parentListener.isValid(item.uuid);
        }
    }

    /**
     * Second, final confirmation; its listeners receive this fragment.
     */
    final void confirmIrreversibleDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
        builder.setTitle("Confirm Delete Item");
        builder.setMessage("This operation is irreversible.\n\n" + "Are you sure?").setCancelable(false).setPositiveButton("Yes", new ApplyDialogListener(this))
                .setNegativeButton("No", new DismissDialogListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves with IngestedItemSaver and then closes the screen. OTHER_CHANGES outside the copy
     * modes is sent to saveAsNewItem instead, so existing uses are not changed in place. A saver
     * failure shows a toast and leaves the screen open.
     */
    final void finishSave(final ChangeType type) {
        // The language code is cleared on every save path, including the saveAsNewItem branch.
        item.languageCode = null;
        // Runs with the current uuid, which is still null for an item that has never been saved.
        notifyItemChanged(item.uuid);
        if (type == ChangeType.OTHER_CHANGES && mode != ScreenMode.COPY && mode != ScreenMode.COPY_PREVIEW) {
            saveAsNewItem();
            return;
        }
        IngestedItemSaver saver = new IngestedItemSaver(database, SessionManager.createUserRepository());
        item.lastModified = new Date();
        item.syncStatus = 0;
        try {
            saver.saveIngested(this, item, childLinks, type, communityShare);
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), "Sorry - something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        // Back-navigation depth: VIEW pops one fragment and other modes pop two. The
        // parentFragment/copy branch always pops two, and with no listener at all returnToDiary is
        // used.
        if (itemListener != null) {
            itemListener.hasEntry(item.uuid);
            MySymptomsApplication.getInstance().requestSync();
            if (mode == ScreenMode.VIEW)
                activity.popFragmentsFromTop(1);
            else
                activity.popFragmentsFromTop(2);
        } else if (parentFragment != null || mode == ScreenMode.COPY || mode == ScreenMode.COPY_PREVIEW) {
            if (parentFragment != null)
                parentFragment.showMessage(item.name);
            if (parentListener != null)
                showAlreadyAddedToast();
            MySymptomsApplication.getInstance().requestSync();
            activity.popFragmentsFromTop(2);
        } else if (parentListener != null) {
            showAlreadyAddedToast();
            MySymptomsApplication.getInstance().requestSync();
            if (mode == ScreenMode.VIEW)
                activity.popFragmentsFromTop(1);
            else
                activity.popFragmentsFromTop(2);
        } else {
            returnToDiary();
        }
    }

    /**
     * uuid must be in childUuids; indexOf gives -1 otherwise and get(-1) throws
     * IndexOutOfBoundsException.
     */
    private ItemEntry findChildLink(String uuid) {
        int idx = childUuids.indexOf(uuid);
        ItemEntry childLink = (ItemEntry)childLinks.get(idx);
        return childLink;
    }

    /**
     * Every DAO shares one database handle and the current user. onResume runs this again through
     * reinitDaos once authentication is ready.
     */
    private void initDaos() {
        database = EncryptedDbAdapter.getInstance().getDatabase();
        Account user = SessionManager.createUserRepository();
        itemDao = new IngestedItemDao(database, user);
        categoryDao = new IngestedCategoryDao(database);
        childLinkDao = new IngestedToIngestedDao(database, user);
        detailDao = new IngestedDetailDao(database, user);
        fieldDao = new FavouritesDao(database, user);
        tagDao = new ScoreDao(database);
        eventDao = new IngestedEventDao(database, user);
        servingDao = new ServingSizeDao(database, user);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // The row id is the category database id set in rebuildRows, so "-1" stores -1 when the
        // category was missing.
        IconTextRow selection = (IconTextRow)parent.getItemAtPosition(position);
        item.category = Integer.parseInt(selection.id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void setTitle2(String value) {
    }

    @Override
    public void removeEntry(String uuid) {
        // The index is found before the uuid is removed. The other order would make indexOf return
        // -1 and leave the lists out of step.
        int idx = childUuids.indexOf(uuid);
        childLinks.remove(idx);
        childUuids.remove(uuid);
        rebuildRows();
    }

    /**
     * These DiaryView and DiaryStore answers are fixed here: hasEntry, isDateSet and isValid
     * always return false.
     */
    @Override
    public boolean hasEntry(String uuid) {
        return false;
    }

    @Override
    public void setTimes(String uuid, String replacement) {
    }

    @Override
    public boolean isDateSet(String uuid) {
        return false;
    }

    @Override
    public boolean isValid(String uuid) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The item comes from the arguments only when no factory or earlier call has set it.
        if (this.item == null)
            this.item = (FoodItem)getArguments().getSerializable("INGESTED");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void showPage(int which) {
        // Row and button ids: -66 opens the report, the yes and no buttons send feedback, 1002
        // copies, 1001 deletes and 1003 opens duplicates.
        if (which == -66) {
            openEventDetail();
        } else if (which == R.id.yes_button) {
            sendFeedback("/public/item/upvote/");
        } else if (which == R.id.no_button) {
            sendFeedback("/public/item/downvote/");
        } else if (which == 1002) {
            // An empty name blocks the copy, so the copy's name never becomes just " COPY".
            if (item.name.length() == 0) {
                Toast.makeText(getActivity(), "Please provide a name", Toast.LENGTH_SHORT).show();
                return;
            }
            copyItem();
        } else if (which == 1001) {
            confirmDelete();
        } else if (which == 1003) {
            openDiaryEntry();
        }
    }

    private void openEventDetail() {
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        ReportItemFragment fragment = ReportItemFragment.newInstance(item.uuid, item.name);
        activity.showFragment(fragment, true);
    }

    /**
     * Finds the current user's items whose dcsub equals oldId and sets their languageCode to
     * newId. notifyItemChanged passes null, which clears it.
     */
    private void updateKindLinks(String oldId, String newId) {
        String query = "dcsub=" + sqlLiteral(oldId) + " AND user=" + sqlLiteral(SessionManager.createUserRepository().uuid);
        ArrayList<FoodItem> driedFoods = itemDao.findWhere(query);
        for (FoodItem df : driedFoods) {
            df.languageCode = newId;
            itemDao.saveInTransaction(df);
        }
    }

    private void sendFeedback(String postfix) {
        final String uuid = item.uuid;
        // A PUT to postfix plus uuid, for example "/public/item/upvote/" followed by the uuid, is
        // queued on the application's request queue. The thanks toast does not wait for the
        // request.
        ApiRequest req = new ApiRequest(RequestType.UPDATE_ITEM, MySymptomsApplication.baseUrl, postfix + uuid, HttpMethod.PUT, null, true);
        MySymptomsApplication.getInstance().reminderStore.enqueue(req, null, null);
        Toast.makeText(getActivity(), "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(Object sender, String value) {
        // Only a non-String sender changes the name; the result of the String comparison is not
        // used.
        if (sender instanceof String) {
            String tag = (String)sender;
            tag.equalsIgnoreCase("Brand");
        } else {
            item.name = value;
        }
    }

    @Override
    public void onScanned(String barcode) {
        item.barcode = barcode;
    }

    @Override
    public void onSelected(FoodItem itemIn) {
        // A new link records this item's uuid as parent and the chosen uuid as child. It is
        // appended to both lists, which keeps them parallel. For an unsaved item, the parent uuid
        // is null at this point.
        if (addingChildMode) {
            ItemEntry i2i = new ItemEntry();
            i2i.uuid = item.uuid;
            i2i.name = itemIn.uuid;
            childLinks.add(i2i);
            childUuids.add(itemIn.uuid);
        } else {
            String uuid = item.uuid;
            // Choosing the item itself as its own "kind of" is refused with a toast; any other
            // choice overwrites remoteId.
            if (uuid != null && uuid.equalsIgnoreCase(itemIn.uuid)) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "You can't set a kind of to itself!", Toast.LENGTH_SHORT).show();
            } else {
                item.remoteId = itemIn.uuid;
            }
        }
    }

    @Override
    public void onDeselected(FoodItem itemIn) {
        if (addingChildMode) {
            // The index is read before the uuid is removed, as in removeEntry.
            int idx = childUuids.indexOf(itemIn.uuid);
            childLinks.remove(idx);
            childUuids.remove(itemIn.uuid);
        } else {
            item.remoteId = null;
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onReplaced(String oldUuid, String newUuid) {
        // The replacement keeps the old link's quantity and serving id, but moves to the end of
        // both lists rather than staying in place.
        int index = childUuids.indexOf(oldUuid);
        ItemEntry oldLink = (ItemEntry)childLinks.get(index);
        ItemEntry newLink = new ItemEntry();
        newLink.uuid = item.uuid;
        newLink.name = newUuid;
        newLink.quantity = oldLink.quantity;
        newLink.itemId = oldLink.itemId;
        childLinks.remove(index);
        childUuids.remove(oldUuid);
        childLinks.add(newLink);
        childUuids.add(newUuid);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("INGESTED", item);
        outState.putSerializable("INGESTED_CATEGORY", category);
        // Only the item, its category and childUuids are written to the bundle, under keys that
        // match the arguments key.
        outState.putSerializable("I2I_ARRAY", childUuids);
    }

    @Override
    public void handleAction(PickerEvent event) {
    }

    @Override
    public void onValuePicked(String uuid, String servingId, final float quantity) {
        // The serving id and quantity of the matching link are replaced, and the rows are rebuilt
        // so the shown quantity follows.
        ItemEntry childLink = findChildLink(uuid);
        int idx = childLinks.indexOf(childLink);
        if (childLink != null) {
            childLink.itemId = servingId;
            childLink.quantity = quantity;
            childLinks.set(idx, childLink);
        }
        rebuildRows();
    }

    @Override
    public void navigateBack() {
        // switch between recipe and plain item
        if (item.ingredientOnly)
            item.ingredientOnly = false;
        else
            item.ingredientOnly = true;
        rebuildRows();
    }

    @Override
    public void onSearch(String uuid) {
        // Opens the quantity dialog with the child uuid, the link's serving id (or the last one
        // seen in rebuildRows) and the current quantity. onValuePicked gets the result.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        IngredientQuantityDialog dialog = new IngredientQuantityDialog();
        ItemEntry childLink = findChildLink(uuid);
        if (childLink != null) {
            Bundle args = new Bundle();
            args.putString("ingestedUUID", uuid);
            if (childLink.itemId != null)
                args.putString("servingSizeUUID", childLink.itemId);
            else
                args.putString("servingSizeUUID", servingSizeUuid);
            args.putFloat("quantity", childLink.quantity);
            dialog.setArguments(args);
            dialog.setQuantityListener(this);
            dialog.show(transaction, "qty");
        }
    }

    private void rebuildAfterStart() {
        reinitDaos();
    }

    /**
     * Only the item goes into the arguments bundle. Listeners, mode and event are plain fields, so
     * they are not restored from the bundle.
     */
    public static final ItemDetailFragment newInstance(final DiaryStore store, final FoodItem ii, final IngestedEvent event, ScreenMode mode) {
        final ItemDetailFragment f = new ItemDetailFragment();
        final Bundle args = new Bundle(2);
        args.putSerializable("INGESTED", ii);
        f.setArguments(args);
        f.itemListener = store;
        f.mode = mode;
        f.parentName = null;
        f.parentEvent = event;
        return f;
    }

    /**
     * Same as newInstance, plus the parent name shown in the hierarchy row.
     */
    public static final ItemDetailFragment newInstanceWithName(final DiaryStore store, final FoodItem ii, final IngestedEvent event, ScreenMode mode,
            final String parentName) {
        ItemDetailFragment f = ItemDetailFragment.newInstance(store, ii, event, mode);
        f.parentName = parentName;
        return f;
    }

    /**
     * Adds the parent listener and the options callback that finishSave and replaceItem report to.
     */
    public static final ItemDetailFragment newInstanceForParent(final DiaryStore store, DiaryView parentListener, OptionsCallback callback, final FoodItem ii,
            final IngestedEvent event, ScreenMode mode) {
        ItemDetailFragment f = ItemDetailFragment.newInstance(store, ii, event, mode);
        f.parentListener = parentListener;
        f.parentFragment = callback;
        return f;
    }

    /**
     * The given lists are used as both snapshot and working copy, so onCreateView skips loading
     * children from the database.
     */
    public static final ItemDetailFragment newCopyInstance(final DiaryStore store, DiaryView parentListener, OptionsCallback callback, final FoodItem ii,
            final IngestedEvent event, ScreenMode mode, ArrayList childList, ArrayList links) {
        ItemDetailFragment f = ItemDetailFragment.newInstance(store, ii, event, mode);
        f.originalChildUuids = childList;
        f.childUuids = childList;
        f.originalLinks = links;
        f.childLinks = links;
        f.parentFragment = callback;
        f.parentListener = parentListener;
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the activity had added so that only this screen's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_o_itemdetail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        menuItemId = item.getItemId();
        // Done and Add both need a non-empty name and then run the same save.
        if (menuItemId == R.id.done) {
            if (this.item.name == null || this.item.name.length() == 0) {
                Toast.makeText(getActivity(), "Please provide a name", Toast.LENGTH_SHORT).show();
                return true;
            }
            saveItem();
            return true;
        } else if (menuItemId == R.id.add) {
            if (this.item.name == null || this.item.name.length() == 0) {
                Toast.makeText(getActivity(), "Please provide a name", Toast.LENGTH_SHORT).show();
                return true;
            }
            saveItem();
            return true;
        } else if (menuItemId == R.id.cancel) {
            activity.handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_scrollview, container, false);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        trackScreen("ItemDetailFragment");
        initDaos();
        String title = "Item Detail";
        if (mode == ScreenMode.CREATE) {
            title = "New Item";
        } else if (mode == ScreenMode.COPY) {
            title = "Item Copy";
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
        if (this.originalChildUuids == null) {
            originalChildUuids = new ArrayList();
            // Children are read from the database only for VIEW and PREVIEW; other modes start
            // with empty lists.
            if (mode == ScreenMode.VIEW || mode == ScreenMode.PREVIEW) {
                String query = "ingestedparentuuid=" + sqlLiteral(item.uuid);
                this.originalLinks = childLinkDao.listForUser(query);
                for (ItemEntry i2i : (ArrayList<ItemEntry>)originalLinks)
                    originalChildUuids.add(i2i.name);
                // Working lists are separate copies, so edits leave the snapshots unchanged for
                // detectChanges.
                this.childLinks = ItemEntry.copyList(originalLinks);
                this.childUuids = (ArrayList)originalChildUuids.clone();
            } else {
                childLinks = new ArrayList();
                childUuids = new ArrayList();
            }
        }
        this.category = categoryDao.findById(item.category);
        this.rowClickListener = new RowClickListener(this);
        rebuildRows();
        // The copy notice appears only in COPY mode and only once, using the application context.
        if (this.showCopyNotice && mode == ScreenMode.COPY) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MySymptomsApplication.getInstance().appContext);
            builder.setTitle("Item Copy");
            builder.setMessage("You are now viewing the copied item").setCancelable(false).setPositiveButton("OK", new NoOpDialogListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
            showCopyNotice = false;
        }
        return rootView;
    }

    /**
     * Shows the thanks text and fades it from fully visible to invisible after a 500 ms delay over
     * 500 ms, so it is gone about one second later. FadeOutListener gets the change type.
     */
    final void showThanksAnimation(final ChangeType type) {
        final TextView thanksView = (TextView)rootView.findViewById(R.id.thanksView);
        thanksView.setVisibility(View.VISIBLE);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        thanksView.setAnimation(animation);
        animation.setAnimationListener(new FadeOutListener(this, thanksView, type));
        thanksView.startAnimation(animation);
    }

    final void showChangeTypeDialog() {
        // The title asks "Change to Recipe?" when ingredientOnly is true and "Change to Item?"
        // otherwise.
        String itemType = item.ingredientOnly ? "Recipe?" : "Item?";
        final ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance();
        confirmDialog.callback = this;
        confirmDialog.title = "Change to " + itemType;
        confirmDialog.positiveText = "YES";
        confirmDialog.negativeText = "NO";
        confirmDialog.show(getFragmentManager(), "Change Type");
    }

    final void navigateAfterSave() {
        MySymptomsApplication.getInstance().requestSync();
        MySymptomsActivity activity = (MySymptomsActivity)getActivity();
        // Pops three fragments in COPY_PREVIEW, two in PREVIEW, and goes back once in any other
        // mode.
        if (mode == ScreenMode.COPY_PREVIEW)
            activity.popFragmentsFromTop(3);
        else if (mode == ScreenMode.PREVIEW) {
            activity.popFragmentsFromTop(2);
        } else {
            activity.handleBack();
        }
    }

    private void saveAsNewAfterChange(FoodItem original, FoodItem modified) {
        showModifiedDialog(original, modified);
    }

    /**
     * Clears "kind of" references to this uuid and removes its flattened entry, so derived data is
     * not left pointing at the old state.
     */
    private void notifyItemChanged(String uuid) {
        updateKindLinks(uuid, null);
        FlattenedDao flattenedDao = new FlattenedDao();
        flattenedDao.deleteByUuid(uuid);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Waits for authentication before recreating the DAOs. The rows themselves are not rebuilt
        // here.
        runWhenAuthReady(() -> this.rebuildAfterStart());
    }
}
