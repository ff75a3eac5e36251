/*
 * Shows a diary event and its attached items, and lets the user create, copy or edit it before
 * writing the result through DAOs that share one encrypted database. newInstance stores the event,
 * the entry mode and copies of the item list. Each onResume waits for auth, builds the DAOs and
 * runs loadEvent, which fills currentItems and then has updateView rebuild every row into the
 * scroll view through RowAdapter. Picker, dialog, seek-bar and selection callbacks change
 * ingestedEvent, currentItems, intensity, durationMinutes and dirty, and most of them redraw.
 * Saving diffs currentItems against originalItems in VIEW mode, or inserts everything in CREATE
 * and COPY, then requests a sync.
 */
package app.symptoms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.FavouritesDao;
import analysis.ImageToEventDao;
import analysis.IngestedDetailDao;
import analysis.IngestedEventDao;
import analysis.IngestedEventTypeDao;
import analysis.IngestedItemDao;
import analysis.IngestedToIngestedDao;
import analysis.ServingSizeDao;
import app.diary.ui.DiaryView;
import app.diary.ui.PickerEvent;
import app.diary.ui.RowAdapter;
import app.diary.ui.SearchCallback;
import app.diary.ui.ValueCallback;
import icons.IconMapper;
import app.helpers.SelectionHelper;
import app.model.Account;
import app.model.EventType;
import app.model.FoodItem;
import app.model.ImageToEvent;
import app.model.IngestedDetail;
import app.model.IngestedEvent;
import app.model.PrioritizedItem;
import app.model.ServingSize;
import app.screens2.ItemDetailFragment;
import app.screens2.ScreenCallbacks;
import app.screens2.ScreenMode;
import app.screens2.SymptomSelectionListener;
import app.startup.Resettable;
import app.ui.dialogs.BaseFragment;
import app.ui.dialogs.DialogUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import model.IconTextRow;
import model.DefaultSize;
import model.DeletableTextRow;
import model.ItemGroup;
import model.NameOnly;
import model.QuantityRow;
import model.RangeRecord;
import model.SymptomItem;
import model.SymptomRow;
import model.TextValue;
import model.TimeDateRow;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements many callback interfaces so that the rows, pickers and dialogs it creates can report
 * straight back to this fragment. All of those callbacks work on the same instance fields below.
 */
public class EventFragment extends BaseFragment implements
		DiaryView,
        SeekBar.OnSeekBarChangeListener,
        AdapterView.OnItemSelectedListener,
        ValueCallback,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        Resettable,
        SymptomSelectionListener,
        ScreenCallbacks,
		StringCallback,
        SearchCallback,
        ValuePickListener
{
    /**
     * The event being shown or edited. It is set by newInstance or restored in onCreate, and
     * callbacks change its timestamp, type and notes in place.
     */
    IngestedEvent ingestedEvent;
    /**
     * Loaded by id from eventTypeDao in loadEvent and onItemSelected. Its name decides which rows
     * updateView builds and how items are shown.
     */
    EventType eventType;

    /**
     * Resolves item uuids to FoodItem records for display, saving and count updates.
     */
    IngestedItemDao ingestedItemDao;

	private IngestedEventDao eventDao;
	private IngestedEventTypeDao eventTypeDao;
	/**
	 * Reads and writes IngestedDetail rows, one per attached item plus the placeholder row that
	 * carries intensity and duration.
	 */
	private IngestedDetailDao ingestedEventDao;
	/**
	 * Per-user, per-event-type usage counters (PrioritizedItem records), kept up to date by
	 * updateEventTypeCount.
	 */
	private FavouritesDao eventTypeCountDao;
	private IngestedToIngestedDao extraDao;
	private ImageToEventDao photoDao;
	private ServingSizeDao servingSizeDao;
	/**
	 * SelectionHelper built with this fragment. Selection callbacks use it to add or remove
	 * details in whichever list they pass to it.
	 */
	private SelectionHelper itemUpdater;

    /**
     * Appends an empty detail for uuid unless currentItems already holds one with the same uuid,
     * compared without regard to case. Repeated loads therefore never duplicate the item.
     */
    private void addItem(String uuid, IngestedEvent event) {
        for (IngestedDetail active : currentItems) {
            if (uuid.equalsIgnoreCase(active.itemId)) {
                return;
            }
        }
        // All ids start at -1. eventId is filled in only when saveChanges writes the detail.
        IngestedDetail i = new IngestedDetail(-1L,-1,-1,-1.f, uuid, -1L, null);
        currentItems.add(i);
    }

	/**
	 * Request code for the image chooser started in onDismissed and matched in onActivityResult.
	 */
	static final int SELECT_PHOTO = 2;

	private RowAdapter adapter;
    int rowCount;
	/**
	 * Mixed row models, rebuilt by updateView on each redraw and handed to RowAdapter.
	 */
	private ArrayList rows;
    /**
     * Working list the user edits. originalItems is the loaded snapshot that save and the change
     * checks compare against.
     */
    ArrayList<IngestedDetail> currentItems;
    private ArrayList<IngestedDetail> originalItems;
    /**
     * Action ids carried by the COPY and DELETE button rows and returned through showPage. They
     * lie above any photo index that showPage treats as a position.
     */
    private static final int DELETE = 1001;
    private static final int COPY = 1002;

    private View rootView;
	private SQLiteDatabase database;
    private View.OnClickListener rowClickListener;
	private RelativeLayout obscureView;

	private long eventId;
    /**
     * Position of the current type in the type list. onItemSelected redraws only when a new
     * position differs from it.
     */
    private int selectedTypeIndex = 0;
	/**
	 * Tells onTimeSet whether the picked value sets the event's clock time or the duration.
	 * handleAction sets it to true for the start-time picker.
	 */
	boolean isClockTime = true;

	private TimeDateRow startTimeRow;
	private ScrollView scrollView;
	private ArrayList photos;
    private ArrayList photoRecords;
    /**
     * VIEW updates a stored event, while CREATE and COPY insert a new one. COPY turns into CREATE
     * once the date or time is changed.
     */
    private EntryMode mode;
	private Uri photoUri;
	private int selectedPhotoIndex = 0;
    /**
     * loadEvent runs on every resume, but the placeholder handling must run only once per fragment
     * instance. This flag guards it.
     */
    private boolean firstLoad = true;
    /**
     * Intensity and duration live here while editing and are copied onto the placeholder detail
     * when saving.
     */
    private int intensity = 0;
	int durationMinutes = 0;
	/**
	 * Marks edits that the item-set and date comparisons cannot see, such as quantity, intensity
	 * or picker use.
	 */
	boolean dirty = false;

    /**
     * Combines three change sources: the in-memory event differs from its stored row (checked only
     * when it has a uuid), the item uuid sets differ, or dirty is set.
     */
    private boolean hasUnsavedChanges() {
        boolean datesChanged = false;
        if (ingestedEvent.uuid != null) {
            IngestedEvent other = eventDao.findByUuid(ingestedEvent.uuid);
            datesChanged = !ingestedEvent.isSameAs(other);
        }
        boolean itemsChanged = !sameItems(currentItems, originalItems);
        return datesChanged || itemsChanged || dirty;
    }

    /**
     * Prompts only when something changed. Otherwise it hides the keyboard and leaves at once.
     */
    private void confirmCancel() {
        boolean unsaved = hasUnsavedChanges();
        if (unsaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Changes");
            // The dialog cannot be cancelled, so the user must answer with one of the two buttons.
            builder.setMessage("Do you want to save your changes first?").setCancelable(false).setPositiveButton("Yes", new NegativeClickListener(this)).setNegativeButton("No", new PositiveClickListener2(this));
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            hideKeyboardAndClose();
        }
    }

    /**
     * In VIEW mode the stored event is updated through set differences of item uuids. For example,
     * original {A, B, -1} and current {B, C, -1} give removed {A} and added {C}. In CREATE and
     * COPY the event and all details are inserted.
     */
    private void saveChanges() {
        if (mode == EntryMode.VIEW) {
            ingestedEvent.syncStatus = 0;
            ingestedEvent.lastModified = new Date();
            eventDao.markDirty(ingestedEvent);
            HashSet<String> original = uuidSet(originalItems);
            // removeAll changes original in place, so a full copy is kept to subtract from the
            // current set afterwards.
            HashSet<String> saveOriginal = (HashSet<String>) original.clone();
            HashSet<String> currentItemsUuids = uuidSet(currentItems);
            // get removed UUIDs
            original.removeAll(currentItemsUuids);
            // get added UUIDs
            currentItemsUuids.removeAll(saveOriginal);
            for (String remove: original
                 ) {
                // Finds the stored detail for this event and the removed uuid. Only the first
                // match is deleted, and that item's usage count goes down.
                String where = "ingestedevent_id=" + ingestedEvent.id + " AND ingesteduuid='" + remove + "'";
                ArrayList<IngestedDetail> items = ingestedEventDao.queryDetails(where);
                if (items.size() > 0) {
                    IngestedDetail detail = items.get(0);
                    detail.eventId = ingestedEvent.id;
                    ingestedEventDao.deleteInTransaction(detail.id);
                    FoodItem item = ingestedItemDao.findByUuid(remove);
                    if (item != null) {
                        updateEventTypeCount(item, false);
                    }
                }
            }

            for (String add: currentItemsUuids
                 ) {
                // Looks up the detail object itself, so that its quantity and serving size are
                // inserted with it.
                IngestedDetail detail = findItemIgnoreCase(add, currentItems);
                if (detail != null) {
                    detail.eventId = ingestedEvent.id;
                    ingestedEventDao.insertInTransaction(detail);
                    FoodItem item = ingestedItemDao.findByUuid(add);
                    if (item != null) {
                        updateEventTypeCount(item, true);
                    }
                }
            }
            // the entry without an item uuid carries intensity and duration
            for (IngestedDetail detail: currentItems
                 ) {
                // The placeholder is recognised by a null, "null" or "-1" item id. loadEvent
                // creates it with "-1".
                if (detail.itemId == null  || detail.itemId.equalsIgnoreCase("null") || detail.itemId.equalsIgnoreCase("-1")) {
                    detail.intensity = intensity;
                    detail.duration = durationMinutes;
                }
                // Each current detail is updated, including those inserted just above, so quantity
                // edits on existing rows are written too.
                ingestedEventDao.updateInTransaction(detail);
            }

        } else if (mode == EntryMode.CREATE || mode == EntryMode.COPY) {
            // The event is inserted first because each detail needs its new id as eventId.
            try {
                ingestedEvent.id = eventDao.insertEventInTransaction(ingestedEvent);
            } catch (Exception e) { // NOSONAR
                MySymptomsActivity activity = (MySymptomsActivity)getActivity();
                String details = "\n\nAPP EXCEPTION:\n\nSave event exception: " + Log.getStackTraceString(e);
                DialogUtils.reportError(getActivity(), "Save failed", "Couldn't save event due to an error.\n\nPlease try restarting your device.", details);
                return;
            }
            for (IngestedDetail newItem: currentItems
            ) {
                newItem.eventId = ingestedEvent.id;
                if (newItem.itemId  == null || newItem.itemId.equalsIgnoreCase("null") || newItem.itemId.equalsIgnoreCase("-1")) {
                    newItem.intensity = intensity;
                    newItem.duration = durationMinutes;
                }
                ingestedEventDao.insertInTransaction(newItem);
                // Counts are bumped only for details whose uuid resolves to an item.
                // updateEventTypeCount also ignores the "-1" uuid.
                FoodItem item = ingestedItemDao.findByUuid(newItem.itemId);
                if (item != null) {
                    updateEventTypeCount(item, true);
                }
            }
        }
        // Reached after either branch succeeds. The insert failure path returns before this line.
        MySymptomsApplication.getInstance().requestSync();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Event");
        builder.setMessage("Are you sure you want to delete this event?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDialogListener(this))
                .setNegativeButton("No", new CancelDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A new event cannot be copied, because it has not been stored yet. The copy gets id -1, the
     * current time, empty notes, the same type and the current user, and opens in COPY mode with
     * the current items.
     */
    private void copyEvent() {
        if (mode == EntryMode.CREATE) {
            Toast.makeText(getActivity(), "Cannot copy a new event!", Toast.LENGTH_SHORT).show();
            return;
        }

        GregorianCalendar gmt = (GregorianCalendar) Calendar.getInstance();
        Date now = gmt.getTime();
        IngestedEvent copy = new IngestedEvent(SessionManager.createUserRepository(), -1L, new Date(), 0, false, null, now,
                "", ingestedEvent.eventTypeId, SessionManager.getInstance().getCurrentUser().id);
        ((MySymptomsActivity) getActivity()).showFragment(EventFragment.newInstance(copy, currentItems, EntryMode.COPY), true);
    }

	/**
	 * In VIEW mode it soft-deletes the event by setting its deleted flag, resetting syncStatus and
	 * requesting a sync. In other modes nothing is stored and it just leaves.
	 */
	final void markCompletedAndClose() {
        if (mode == EntryMode.VIEW) {
            ingestedEvent.syncStatus = 0;
            ingestedEvent.lastModified = new Date();
            ingestedEvent.deleted = true;
            eventDao.markDirty(ingestedEvent);
            MySymptomsApplication.getInstance().requestSync();
        }
        goBack();
	}

	final void returnToList() {
        goBack();
	}

    /**
     * Adjusts the counter for one item and this event type. For example, priority 3 becomes 4 when
     * adding and 2 when removing, and a priority of 0 stays at 0. When no record exists, adding
     * creates one with priority 1 and removing does nothing.
     */
    private void updateEventTypeCount(FoodItem item, boolean add) {
        if (item == null || item.uuid.equalsIgnoreCase("-1")) {
            return;
        }
        String where = "ingesteduuid='" + item.uuid + "' AND ingestedeventtype_id=" + eventType.id + " AND user_id="
                + SessionManager.getInstance().getCurrentUser().id;
        ArrayList<PrioritizedItem> records = eventTypeCountDao.query(where);
        PrioritizedItem record;
        if (records.size() > 0) {
            record = records.get(0);
            if (add) {
                record.priority++;
            } else if (record.priority > 0){
                record.priority--;
            }
            eventTypeCountDao.update(record);
        } else if (add) {
            record = new PrioritizedItem(-1L,1, item.uuid, eventType.id, SessionManager.getInstance().getCurrentUser().id);
            record.id = eventTypeCountDao.insertInTransaction(record);
        }
    }

    private void savePhoto(Uri uri) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        InputStream inStream = null;
		if (uri.toString().startsWith("content://com.")) {
            inStream = getActivity().getContentResolver().openInputStream(uri);
		} else if (uri.toString().startsWith("file://")) {
            File f = new File(uri.getPath());
            inStream = new FileInputStream(f);
        } else {
             inStream = new FileInputStream(getRealPath(getActivity(),uri));
        }

		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/mhs/images");
		dir.mkdirs();
		String path = dir.toString();
		// The file name carries a timestamp down to the second.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String f = "image_" + timeStamp;
		File d3 = new File(path,  f);
        FileOutputStream out = null;
        try {
        out = new FileOutputStream(d3);
		// Encrypt with a 24-byte AES key (placeholder value)
		byte[] keyBytes = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = null;
		try {
			// Requests an AES cipher from the security provider registered as "SC".
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "SC");
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		cipher.init(Cipher.ENCRYPT_MODE, key);
		CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);
        // Copies the data through the cipher stream in 8-byte chunks. Closing the cipher stream
        // writes the final padded block.
        byte[] buff = new byte[8];
        int read = 0;
        while ((read = inStream.read(buff)) != -1) {
            cipherOutputStream.write(buff, 0, read);
        }
        cipherOutputStream.flush();
        cipherOutputStream.close();
        } finally {
            try {
                inStream.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        // The record is added only after the file was written. Exceptions from this method reach
        // onActivityResult, which shows a toast.
        addPhotoRecord(f);
	}

	/**
	 * Hides the soft keyboard only when a view has focus, then leaves without saving.
	 */
	final void hideKeyboardAndClose() {
		MySymptomsActivity a = (MySymptomsActivity)getActivity();
		InputMethodManager imm = (InputMethodManager)a.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (a.getCurrentFocus() != null) {
		imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
        goBack();
	}

    /**
     * Returns the first detail in currentItems whose item id matches without regard to case, or
     * null. A null itemId just fails the match, because uuid is the receiver.
     */
    private IngestedDetail findItem(String uuid) {
	    for (IngestedDetail d: currentItems) {
	        if (uuid.equalsIgnoreCase(d.itemId)) {
	            return d;
            }
        }
        return null;
    }

	/**
	 * Same search over any list, comparing with compareToIgnoreCase. Returns null when nothing
	 * matches.
	 */
	private IngestedDetail findItemIgnoreCase(String uuid, ArrayList list) {
		for (Object d: list) {
			if (((IngestedDetail)d).itemId.compareToIgnoreCase(uuid) == 0) {
				return (IngestedDetail)d;
			}
		}
		return null;
	}


	/**
	 * Collects item uuids, so duplicates collapse into one entry.
	 */
	private HashSet<String> uuidSet(ArrayList<IngestedDetail> items) {
		HashSet<String> s = new HashSet<String>();
		for (IngestedDetail i: items
			 ) {
			s.add(i.itemId);
		}
		return s;
	}

	/**
	 * Queries the MediaStore DATA column for the URI and returns the value in the first row. The
	 * cursor is closed in every case.
	 */
	private String getRealPath(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Each DAO shares the single database handle from EncryptedDbAdapter and the current user
	 * account. isDateSet reruns this when the database has been closed.
	 */
	private void initDaos() {
		EncryptedDbAdapter adapter = EncryptedDbAdapter.getInstance();
		database = adapter.getDatabase();
		Account user = SessionManager.createUserRepository();
		ingestedItemDao = new IngestedItemDao(database, user);
		eventDao = new IngestedEventDao(database, user);
		eventTypeDao = new IngestedEventTypeDao(database);
		ingestedEventDao = new IngestedDetailDao(database, user);
		eventTypeCountDao = new FavouritesDao(database, user);
		extraDao = new IngestedToIngestedDao(database, user);
		photoDao = new ImageToEventDao(database);
		servingSizeDao = new ServingSizeDao(database, user);
		itemUpdater = new SelectionHelper(this);
	}

    /**
     * Returns true when currentItems is null. Otherwise the lists must have the same size and
     * every current uuid must appear among the originals. For example, current {A, B} against
     * original {A, C} returns false, because B is missing.
     */
    private boolean sameItems(ArrayList currentItems, ArrayList originalItems) {
        if (currentItems != null) {
            if (originalItems == null) {
                return false;
            }
            if (originalItems.size() != currentItems.size()) {
                return false;
            }
            HashSet<String> currentItemUuids = uuidSet(currentItems);
            HashSet<String> currentOriginalItemUuids = uuidSet(originalItems);
            for (String item: currentItemUuids
            ) {
                if (!currentOriginalItemUuids.contains(item)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called on every resume, so DAOs and rows are rebuilt each time the fragment comes back.
     */
    private void reloadData() {
       initAndLoad();
	}

    /**
     * Fills the item lists only when newInstance left them null. VIEW reads the stored details,
     * and other modes start empty.
     */
    private void loadEvent() {
        if (currentItems == null) {
            if(mode == EntryMode.VIEW) {
                String where = "ingestedevent_id=" + ingestedEvent.id;
                originalItems = ingestedEventDao.queryDetails(where);
                // clone is shallow, so both lists hold the same IngestedDetail objects. Quantity
                // edits on an existing detail therefore show in both lists.
                currentItems = (ArrayList)originalItems.clone();
            } else {
                currentItems = new ArrayList<>();
            }
        }

        // On the first load an existing placeholder supplies duration and intensity, with the last
        // match winning. With no details at all, a "-1" placeholder is added to carry them.
        if (firstLoad) {
            firstLoad = false;
            if (currentItems.size() > 0) {
                for (IngestedDetail detail: currentItems
                ) {
                    if (detail.itemId == null  || detail.itemId.equalsIgnoreCase("null") || detail.itemId.equalsIgnoreCase("-1")) {
                        durationMinutes = detail.duration;
                        intensity = detail.intensity;
                    }
                }
            } else {
                IngestedDetail i = new IngestedDetail(-1L,0, 0, 0.f, "-1", -1L, null);
                currentItems.add(i);
            }
        }

        if (ingestedEvent != null) {
            eventType = eventTypeDao.getById(ingestedEvent.eventTypeId);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(eventType.name);
            // The row click listener is created only when an event is present.
            rowClickListener = new ItemClickListener2(this);
        }

    // For the Stress type, a fixed item is looked up for the current user and attached through
    // addItem, which skips it if already present.
    if (eventType != null && eventType.name.equalsIgnoreCase("Stress")) {
            String oneOffExerciseUUID = "644cea3e-b96d-424a-a570-9138477c7810";
            String where = "uuid=\"" + oneOffExerciseUUID + "\" AND user='" + SessionManager.createUserRepository().uuid + "'";
            ArrayList<FoodItem> items = ingestedItemDao.findWhere(where);
            FoodItem i = items.get(0);
            addItem(i.uuid, ingestedEvent);
        }

        if (eventType != null) {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(eventType.name);
		}
        if (ingestedEvent != null) {
            updateView();
        }
	}

    /**
	 *
	 * @param event the event to show
	 * @return a new instance of this fragment
	 */
	public static final EventFragment newInstance(IngestedEvent event, ArrayList existing, EntryMode mode) {
		// The Bundle stays empty. State is set straight on the instance instead.
		EventFragment f = new EventFragment();
		Bundle args = new Bundle(1);
        f.ingestedEvent = event;
        f.setArguments(args);
        f.mode = mode;
        // Both lists are fresh shallow copies, so adding or removing entries does not touch the
        // caller's list.
        f.originalItems = existing == null ? null : new ArrayList<IngestedDetail>(existing);
        f.currentItems = existing == null ? null : new ArrayList<IngestedDetail>(existing);
		return f;
	}

	/**
	 * This fragment is the dialog's callback. onDismissed, one of those callbacks, opens the image
	 * chooser.
	 */
	private void showPhotoOptions() {
        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        dialog.callback = this; // NOSONAR
        dialog.title = "Add photo options";
        dialog.positiveText = "New photo";
        dialog.negativeText = "Browse photos";
        dialog.show(getFragmentManager(), "Add photo options");
	}

	/**
	 * Shows the bitmap at selectedPhotoIndex in a preview screen.
	 */
	private void showPhoto() {
		Bitmap selectedBitmap = null;
		if (photos.size() >= selectedPhotoIndex) {
			selectedBitmap = ((Bitmap) photos.get(selectedPhotoIndex));
		}
		ImagePreviewFragment ipf = ImagePreviewFragment.newInstance(this, selectedBitmap);
		((MySymptomsActivity)getActivity()).showFragment(ipf, true);
	}
    /**
     * VIEW uses the activity's normal back handling. Other modes pop the fragment stack back to
     * index 0.
     */
    private void goBack() {
        MySymptomsActivity a = (MySymptomsActivity) getActivity();
        if (mode == EntryMode.VIEW) {
            a.handleBack();
        } else {
            a.popFragmentsTo(0);
        }
    }
	/**
	 * Saves first, then hides the keyboard and leaves, as hideKeyboardAndClose does.
	 */
	final void saveAndClose() {
        MySymptomsActivity a = (MySymptomsActivity)getActivity();
        saveChanges();
		InputMethodManager imm = (InputMethodManager)a.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (a.getCurrentFocus() != null) {
		imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
        goBack();
	}

	/**
	 * Links a stored image file to this event, using selectedPhotoIndex as its position and the
	 * current time in milliseconds.
	 */
	private void addPhotoRecord(String filename) {
		Date now = new Date();

		ImageToEvent a = new ImageToEvent(-1L, selectedPhotoIndex, now.getTime(), filename, ingestedEvent.id, -1L);
		photoDao.insert(a);
	}

    /**
     * Reached from reset when changes exist. The dialog cannot be cancelled.
     */
    private void confirmDiscardChanges() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Discard Changes");
        builder.setMessage("Are you sure you want to discard any changes you've made?")
                .setCancelable(false)
                .setPositiveButton("Yes", new ConfirmDialogListener3(this))
                .setNegativeButton("No", new CancelDialogListener3(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initAndLoad() {
        initDaos();
        loadEvent();
    }

    /**
     * Rebuilds the screen in a fixed order: spacer, type group, start time, contents header and
     * Add row, item rows, details, notes, spacer, COPY and DELETE buttons, and a final spacer.
     * Several sections are left out for some event types.
     */
    private void updateView() {
        // The fragment may no longer be attached.
        if (getActivity() == null) {
            return;
        }
        // A missing event or timestamp is logged to Crashlytics as a non-fatal exception, and the
        // method returns without building rows.
        if (ingestedEvent == null || ingestedEvent.timestamp == null) {
            FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
            c.log("EventFragment.updateView() mIngestedEvent == null");
            RuntimeException re = new RuntimeException("View creation error");
            c.recordException(re);
            return;
        }
		SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
		String today_dd = sdf.format(ingestedEvent.timestamp);
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        // The time text follows the device's 12- or 24-hour setting.
        if (!DateFormat.is24HourFormat(getActivity())) {
            sdf1 = new SimpleDateFormat("h:mm a");
        }
		String now = sdf1.format(ingestedEvent.timestamp);

        rows = new ArrayList();
        DefaultSize typeSize = new DefaultSize(5);
        rows.add(typeSize);

		String like = "";
		// Types at positions 1 to 6 are offered as one group. Any other position offers only the
		// types at that same position. For example, position 3 lists all of 1 to 6, while position
		// 9 lists only position 9.
		if (eventType.position > 0 && eventType.position < 7) {
			like = "position>0 AND position<7";
		} else {
			like = "position=" + eventType.position;
		}
        IconMapper iconMapper = new IconMapper(database);
	    ArrayList<EventType> types = eventTypeDao.listByPosition(like);
	    int lastIcon = -1;
	    int defaultIndex = 0;
        ArrayList<IconTextRow> rows1 = new ArrayList<>();
	    for (int j = 0; j<types.size(); j++) {
            EventType t = types.get(j);
            lastIcon = iconMapper.getIconId(t.name);
			IconTextRow row = new IconTextRow(t.id + "", lastIcon, t.name, t, false, true, -1);
			row.textColor = Color.BLACK;
            rows1.add(row);
            // Matches the current type by name. When no type matches, both indexes stay at 0.
            if (t.name.equalsIgnoreCase(eventType.name)) {
                defaultIndex = j;
                selectedTypeIndex = j;
            }
        }
        // The group is given the icon of the last type in the list.
        ItemGroup sizes1 = new ItemGroup(lastIcon, rows1, defaultIndex);
        rows.add(sizes1);

		int lastIcon3 = iconMapper.getIconId("clock");
		startTimeRow = new TimeDateRow(lastIcon3, "Start", now, today_dd, -1, false);
		rows.add(startTimeRow);

		// phrase depends on event type
        if (!eventType.name.equalsIgnoreCase("Stress")) {
            TextValue contentsSize = new TextValue("CONTENTS");
            rows.add(contentsSize);
        }

		rowCount = 0;
		// Exercise and Environment items are shown as deletable text rows without quantities.
		boolean showMinutes = ((eventType.name.equalsIgnoreCase("Exercise")) || (eventType.name.equalsIgnoreCase("Environment")));

        if (!eventType.name.equalsIgnoreCase("Stress")) {
            int addIcon = iconMapper.getIconId("green_plus");
            IconTextRow addRow = new IconTextRow("-1", addIcon, "Add...", null, false, true, -1);
            rows.add(addRow);

            for (IngestedDetail i : currentItems) {
                FoodItem item = ingestedItemDao.findByUuid(i.itemId);
                // Details whose uuid resolves to no item, such as the "-1" placeholder, produce no
                // row and are not counted.
                if (item != null) {
                    int icon = iconMapper.iconFor(item);
                    // quantity
                    String servingSizeUUID = i.servingSizeId;
                    float quantity = i.quantity;
                    // Without a serving size, or with quantity 0, the row shows 1 with no units.
                    // For example, quantity 2 with a size of 50 shows 100 and the size's name.
                    float quantityValue = 1;
                    String units = null;
                    ServingSize size = servingSizeDao.findByUuid(servingSizeUUID);
                    if (size != null && quantity != 0) {
                        quantityValue = quantity * size.size;
                        // One fixed serving-size uuid is shown with "x" as its unit. Any other
                        // size is shown with its own name.
                        if (servingSizeUUID.equalsIgnoreCase("c00351be-741b-4462-b3b4-9333aec2bac0")) {
                            units = "x";
                        } else {
                            units = size.name;
                        }
                    }
                    if (!showMinutes) {
                        QuantityRow qRow = new QuantityRow(0, icon, quantityValue, units, item.name, item, item.uuid);
                        rows.add(qRow);
                    } else {
                        DeletableTextRow qRow = new DeletableTextRow(0, icon, item.name, item, item.uuid);
                        rows.add(qRow);
                    }

                    rowCount++;
                }
            }
        }

		if (eventType.name.equalsIgnoreCase("Exercise") || eventType.name.equalsIgnoreCase("Stress")) {
			TextValue infoRow = new TextValue("DETAILS");
			rows.add(infoRow);
			SymptomRow sr = new SymptomRow(-1L, "Intensity", intensity, "LOW", "HIGH");
			rows.add(sr);
			// Splits the stored minutes for display. For example, 135 becomes "2 hrs 15 mins".
			int hours = durationMinutes / 60;
			int mins = durationMinutes % 60;
			String durationSa = hours +" hrs " + mins + " mins";
			SymptomItem sli = new SymptomItem("Duration", durationSa, false);
			rows.add(sli);
		}
		TextValue noteHeader = new TextValue("NOTES");
		rows.add(noteHeader);

		NameOnly note = new NameOnly(ingestedEvent.notes);

		rows.add(note);
		DefaultSize typeSize2 = new DefaultSize();
		rows.add(typeSize2);

		RangeRecord delete = new RangeRecord(COPY, "COPY", getResources().getColor(R.color.button_grey), -1);
		rows.add(delete);
		RangeRecord delete2 = new RangeRecord(DELETE, "DELETE", getResources().getColor(R.color.button_red), -1);
		rows.add(delete2);
		DefaultSize typeSize1 = new DefaultSize(10);
		rows.add(typeSize1);

        // Counts the item rows plus the Add row, except for Stress, which shows neither. For
        // example, 3 items give n = 4.
        int n = rowCount;
        if (!eventType.name.equalsIgnoreCase("Stress")) {
            n = rowCount + 1;
        }
		int[] sizes;
		// Section lengths passed to RowAdapter. Exercise and Stress get the longer array because
		// they add the details rows.
		if (eventType.name.equalsIgnoreCase("Exercise") || eventType.name.equalsIgnoreCase("Stress")) {
			sizes = new int[] {
				2, 1,
					n,
                    2,
					1,
					1
				};
		} else {
			sizes = new int[] {
					2, 1,
					n,
					1, 1
				};

		}
		adapter = new RowAdapter(getActivity(), this, rows, sizes);
        LinearLayout subLayout = new LinearLayout(getActivity());
        subLayout.setOrientation(LinearLayout.VERTICAL);
        subLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        subLayout.setPadding(0,10,0,10);
        // Clears old content first, so each redraw replaces the previous rows.
        scrollView.removeAllViews();
        scrollView.addView(subLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Each row view's id equals its position, and each one shares rowClickListener.
        for (int i = 0; i < adapter.getCount(); i++) {
            View viewX = adapter.createRowView(i);
            viewX.setId(i);
            if (i > 0) { // 0 will auto align
                params.addRule(RelativeLayout.BELOW, i-1);
            }
            subLayout.addView(viewX, params);
            viewX.setOnClickListener(rowClickListener);
        }
        scrollView.invalidate();
    }

    @Override
    public void onResume() {
		super.onResume();
        ((MySymptomsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventFragment fragment = this;
        // Loading waits until auth is ready, so the session user and database exist before the
        // DAOs are built.
        runWhenAuthReady(() -> fragment.reloadData());
    }

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Stored under the keys that onCreate reads back.
		bundle.putSerializable("IngestedEvent", ingestedEvent);
		bundle.putSerializable("IngestedEventType", eventType);
		super.onSaveInstanceState(bundle);
	}

    @Override
    public void onResult(Object object, String value) {
        // The notes text entered in the notes row replaces the event's notes.
        ingestedEvent.notes = value;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setTimes(String startText, String endText) {
        // The time change is applied to both the original and the current item lists.
        itemUpdater.updateItem(startText, endText, originalItems);
        itemUpdater.updateItem(startText, endText, currentItems);
    }

    @Override
    public void onSelected(FoodItem item) {
        // Adds the chosen item to currentItems through the shared SelectionHelper.
        itemUpdater.addItem(item, currentItems);
    }

    @Override
    public void onDismissed() {
        // Opens a chooser for any image type. The result returns to onActivityResult with
        // SELECT_PHOTO.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PHOTO);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDeselected(FoodItem item) {
        // Removes the deselected item's detail from currentItems through the shared
        // SelectionHelper.
        itemUpdater.removeItem(item.uuid, currentItems);
    }

    /**
     * Runs the same three checks as hasUnsavedChanges. With changes it asks before discarding, and
     * otherwise it returns to the list.
     */
    @Override
    public void reset() {
        // if changes made prompt for discard
        boolean datesChanged = false;
        if (ingestedEvent.uuid != null) {
            IngestedEvent other = eventDao.findByUuid(ingestedEvent.uuid);
            datesChanged = !ingestedEvent.isSameAs(other);
        }
        boolean itemsChanged = !sameItems(currentItems, originalItems);
        if (datesChanged || itemsChanged || dirty) {
            confirmDiscardChanges();
        } else {
            returnToList();
        }
    }

    @Override
    public boolean isDateSet(String uuid) {
        // Rebuilds the DAOs when the database has been closed, then adds the item and returns the
        // helper's result.
        if (!database.isOpen()) {
            initDaos();
        }
        FoodItem item = ingestedItemDao.findByUuid(uuid);
        return itemUpdater.addItem(item, currentItems);
    }

    @Override
    public void showPage(int position) {
        // DELETE and COPY come from the button rows, and 1003 is ignored. Any other value is a
        // photo position: an existing index opens the preview, and one past the end offers to add
        // a photo.
        switch (position) {
            case DELETE:
                confirmDelete();
                break;
            case COPY:
                copyEvent();
                break;
            case 1003:
                break;
            default:
                selectedPhotoIndex = position;
                if (position < photos.size()) {
                    showPhoto();
                } else {
                    // when click on add photo - dispatch photo from camera or select from file
                    showPhotoOptions();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Cancelled or failed results are ignored, but any error while saving the photo is shown
        // as a toast.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == SELECT_PHOTO) {
            photoUri = data.getData();
            try {
                savePhoto(photoUri);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MySymptomsApplication.getInstance(), "Couldn't save photo", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the record for the selected photo, then its file, using the same directory that
     * savePhoto writes to.
     */
    public void deletePhoto() {
        ImageToEvent record = ((ImageToEvent)photoRecords.get(selectedPhotoIndex));
        String fname = record.imageName;
        photoDao.delete(record.id);
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/mhs/images");
        dir.mkdirs();
        String path = dir.toString();
        File d3 = new File(path,  fname);
        d3.delete();
    }

    @Override
    public void setTitle2(String uuid) {
        // Opens the item's detail screen in VIEW mode, with this fragment as its parent.
        FoodItem item = ingestedItemDao.findByUuid(uuid);
        ((MySymptomsActivity) getActivity()).showFragment(ItemDetailFragment.newInstanceForParent(null, this, null, item, ingestedEvent, ScreenMode.VIEW), true);
    }

    @Override
    public boolean isValid(String uuid) {
        // Removing the uuid from both lists keeps it out of the saved diff, so saveChanges neither
        // deletes nor inserts a stored row for it.
        itemUpdater.removeItem(uuid, originalItems);
        return itemUpdater.removeItem(uuid, currentItems);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Restores the event and type saved by onSaveInstanceState when the fragment is recreated.
        if (savedInstanceState != null) {
            ingestedEvent = (IngestedEvent) savedInstanceState.getSerializable("IngestedEvent");
            eventType = (EventType) savedInstanceState.getSerializable("IngestedEventType");
        }

        ((MySymptomsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read from the arguments Bundle. Unlike the other fields, it is not restored from saved
        // state.
        eventId = getArguments().getLong("ID");
        dirty = false;
    }

    @Override
    public void onValuePicked(String uuid, String servingSizeUuid, float quantity1) {
        // A quantity of 0 also clears the serving size. The detail object is changed in place and
        // the screen redrawn.
        dirty = true;
        IngestedDetail item;
        item = findItem(uuid);
        int index = currentItems.indexOf(item);
        if (item != null) {
            if (quantity1 == 0) {
                item.servingSizeId = null;
            } else {
                item.servingSizeId = servingSizeUuid;
            }
            item.quantity = quantity1;
            currentItems.set(index, item);
        }
        updateView();
    }

    @Override
    public void onValue(String value) {
        // photo
        addPhotoRecord(value);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears inherited items, so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_event, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (View) inflater.inflate(R.layout.screen_scrollview, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        trackScreen("EventFragment");

        obscureView = (RelativeLayout)rootView.findViewById(R.id.obscureView);
        // In COPY mode an overlay covers the form, and a click listener is attached to it.
        if (mode == EntryMode.COPY) {
            obscureView.setVisibility(View.VISIBLE);
            obscureView.setOnClickListener(new HideOnClickListener(this));
        } else {
            obscureView.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void removeEntry(String uuidOfEvent) {
        // Uses a fresh helper to drop the item, and redraws only while the fragment is still
        // attached.
        SelectionHelper helper= new SelectionHelper(this);
        helper .removeItem(uuidOfEvent, currentItems);
        if (getActivity() == null) {
            return;
        }
        updateView();
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void navigateBack() {
        MySymptomsActivity a = (MySymptomsActivity) getActivity();
        // Opens the camera screen with this fragment as its target.
        a.showFragment(CameraFragment.newInstance(this), true);
    }

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Replaces only the date and keeps the time of day. Editing a copy turns it into a new
		// event.
		Calendar c = Calendar.getInstance();
		c.setTime(ingestedEvent.timestamp);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		ingestedEvent.timestamp = c.getTime();
        if (mode == EntryMode.COPY) {
            mode = EntryMode.CREATE;
        }
		updateView();
	}

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        IconTextRow row = (IconTextRow)parent.getItemAtPosition(pos);
		// The row's value holds the type id. The type is reloaded even when the same position is
		// chosen again.
		ingestedEvent.eventTypeId = Integer.parseInt(row.value);
		eventType = eventTypeDao.getById(ingestedEvent.eventTypeId);
        if (selectedTypeIndex != pos) {
            selectedTypeIndex = pos;
			updateView();
		}
	}

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates the shown number and the intensity that saveChanges later writes to the
        // placeholder.
        dirty = true;
		View seekRow = (View)seekBar.getParent();
		TextView textView = (TextView)seekRow.findViewById(R.id.rs_textvalue);
		textView.setText("" + progress);
		long id = Long.parseLong(((TextView)seekRow.findViewById(R.id.rs_row_id)).getText().toString());
		intensity = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Clock mode sets the event's hour and minute. Duration mode turns the picked time into
		// minutes, so 1:30 gives 90.
		if (isClockTime) {
			Calendar c = Calendar.getInstance();
			c.setTime(ingestedEvent.timestamp);
			c.set(Calendar.HOUR_OF_DAY, hourOfDay);
			c.set(Calendar.MINUTE, minute);
			ingestedEvent.timestamp = c.getTime();
		} else {
			int totalMinutes = hourOfDay * 60;
			totalMinutes += minute;
			durationMinutes = totalMinutes;
		}
        if (mode == EntryMode.COPY) {
            mode = EntryMode.CREATE;
        }
		updateView();
	}

    @Override
    public void onSearch(String uuid) {
        // Opens the quantity dialog pre-filled with the item's serving size and quantity. Its
        // answer arrives in onValuePicked.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        QuantityDialogFragment newFragment = new QuantityDialogFragment();
        IngestedDetail item = findItem(uuid);
        if (item != null) {
            Bundle args = new Bundle();
            args.putString("ingestedUUID", uuid);
            args.putString("servingSizeUUID", item.servingSizeId);
            args.putFloat("quantity", item.quantity);
            newFragment.setArguments(args);
            newFragment.setCallback(this);
            newFragment.setAppContext(getActivity().getApplicationContext());
            newFragment.show(ft, "qty");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MySymptomsActivity activity = (MySymptomsActivity) getActivity();
        // Done saves and leaves. Cancel asks first only when something changed. Other items go to
        // the superclass.
        if (item.getItemId() == R.id.done) {
            saveAndClose();
        } else if (item.getItemId() == R.id.cancel) {
            confirmCancel();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void handleAction(PickerEvent event) {
        // dirty is set as soon as a picker opens, even if nothing is picked. The start-time picker
        // is filled with the event's hour and minute, and the date picker with its time in
        // milliseconds.
        dirty = true;
        if (event == PickerEvent.TIME_START) {
            isClockTime = true;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            TimePickerFragment newFragment = new TimePickerFragment();
            Calendar c = Calendar.getInstance();
            c.setTime(ingestedEvent.timestamp);
            int hoursVal = c.get(Calendar.HOUR_OF_DAY);
            int minsVal = c.get(Calendar.MINUTE);
            Bundle args = new Bundle();
            args.putInt("hours", hoursVal);
            args.putInt("mins", minsVal);
            newFragment.setArguments(args);
            newFragment.setOnTimeSetListener(this);
            newFragment.show(ft, "dialog");
        } else if (event == PickerEvent.DATE_START) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DatePickerFragment dateFragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putLong("date", ingestedEvent.timestamp.getTime());
            dateFragment.setArguments(args);
            dateFragment.setTargetListener(this);
            dateFragment.show(ft, "dialog");
        }
    }

}
