/*
 * Builds list rows for a heterogeneous list of model objects, picking a layout and binding for
 * each item by its runtime type. getView inflates a fresh row on every call, fills it from the
 * item, and wires its widgets to listeners. Most listeners are small classes built with this
 * adapter. Seek bars, spinners and one tag-keyed callback instead go straight to the events object
 * passed to the constructor, which must implement several listener interfaces at once. Brand rows
 * also share a cursor-backed autocomplete over the brand table, opened from the encrypted database
 * singleton when the adapter is built.
 */
package app.diary.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import analysis.BrandDao;
import app.EncryptedDbAdapter;
import model.AccurateRow;
import model.AnalysisPeriodRow;
import model.DefaultSize;
import model.DeletableTextRow;
import model.EditTextRow;
import model.FieldRow;
import model.HeaderRow;
import model.HierarchyRow;
import model.IconTextRow;
import model.IntensityThresholdRow;
import model.ItemGroup;
import model.ItemList;
import model.MutableName;
import model.NameHolder;
import model.NameOnly;
import model.NamedValue;
import model.QuantityRow;
import model.RangeEntry;
import model.RangeRecord;
import model.SwitchRow;
import model.SymptomEntry;
import model.SymptomIconTextRow;
import model.SymptomItem;
import model.SymptomRecord;
import model.SymptomRow;
import model.SymptomValue;
import model.TextValue;
import model.TimeDateRow;
import model.TimedEntry;
import model.TimedValue;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class RowAdapter extends BaseAdapter {
	/**
	 * Used for inflation, resources, display density and the brand suggestion adapter.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Raw list read by position; each element's class alone decides which row layout createRowView
	 * uses.
	 */
	private ArrayList items;
	private int[] rowTypes;
	/**
	 * The events object also serves as seekListener, checkListener and spinnerListener below, so
	 * all row callbacks reach one receiver.
	 */
	final DiaryView rowEventListener;
    /**
     * Null unless the events object also implements SearchCallback, so anything using it must
     * allow for null.
     */
    final SearchCallback optionalRowListener;
	final SeekBar.OnSeekBarChangeListener seekListener;
    final ValueCallback checkListener;
    final AdapterView.OnItemSelectedListener spinnerListener;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the adapter; SymptomRow binding posts to it.
     */
    private Handler handler = new Handler();
	/**
	 * One filter instance is shared by the brand autocomplete and the header name field, each
	 * paired with a 64-character LengthFilter.
	 */
	private InputFilter inputFilter = new FormatCharFilter(this);
	/**
	 * Public and reassigned each time a NameHolder row is built, so it always points at the most
	 * recently created brand field.
	 */
	public AutoCompleteTextView brandInput;
	/**
	 * Opened once per adapter on the encrypted database singleton's handle and queried again
	 * whenever a brand row is built or reattached.
	 */
	BrandDao brandDatabase;

    /**
     * The casts below run unconditionally, so events must implement
     * SeekBar.OnSeekBarChangeListener, ValueCallback and AdapterView.OnItemSelectedListener or
     * construction throws ClassCastException. Implementing SearchCallback is optional.
     */
    public RowAdapter(Context context, DiaryView events, ArrayList items,
                      int rowTypes[]) {
		super();
		this.context = context;
        this.rowEventListener = events;
		if (rowEventListener instanceof SearchCallback) {
			this.optionalRowListener = (SearchCallback) events;
		} else {
			this.optionalRowListener = null;
		}
		this.seekListener = (SeekBar.OnSeekBarChangeListener) events;
        this.checkListener = (ValueCallback) events;
        this.spinnerListener = (AdapterView.OnItemSelectedListener) events;
        this.items = items;
        this.rowTypes = rowTypes;
		// The singleton must already hold an open database before any adapter is built, since
		// BrandDao gets its handle here.
		brandDatabase = new BrandDao(EncryptedDbAdapter.getInstance().getDatabase());

        // The inflater comes from the system service so rows are inflated with this context's
        // theme.
        inflater = (LayoutInflater) this.context
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call inflates a new row with a null parent and a fresh holder, so no recycled view or
     * earlier binding is reused. The if/else chain tests item types in order and the first match
     * wins. An item matching none leaves v null, and the final setTag then throws
     * NullPointerException, so every list element must be one of the handled types.
     */
    public View createRowView(final int position) {
        View v = null;
		// Each branch fills only the holder fields its layout has; the rest stay null, so code
		// reading the tag must null-check the field it needs.
		ProductFormHolder holder = new ProductFormHolder();
        Object item = items.get(position);

        // MutableName is tested before every other type, so an item of that type always gets the
        // plain text layout.
        if (items.get(position) instanceof MutableName) {
            MutableName mn = (MutableName) items.get(position);
            v = inflater.inflate(R.layout.row_text_noformat, null);
            TextView textView = (TextView) v.findViewById(R.id.text);
            holder.nameView = textView;
            textView.setText(mn.name);
        } else {
            // The hidden id view carries the row id as text beside the visible label, apparently
            // so handlers can read it back from the row.
            if (items.get(position) instanceof IconTextRow) {
                IconTextRow row = (IconTextRow) items.get(position);
				v = inflater.inflate(R.layout.row_icon_text, null);

				TextView uuidView = (TextView) v.findViewById(R.id.rit_id);
				uuidView.setText(row.id + "");
                TextView labelView = (TextView) v.findViewById(R.id.rit_text);
                holder.nameView = labelView;
                // Labels beginning with "INGREDIENT" or "CONTENT" get a grey background; the match
                // is case-sensitive and prefix-only, so "Ingredients" keeps the default.
                if (row.text.startsWith("INGREDIENT")
						|| row.text.startsWith("CONTENT")) {
                    v.setBackgroundColor(this.context.getResources()
                            .getColor(
                         R.color.lightgrey_background));
                }
                labelView.setText(row.text);
                labelView.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

                ImageView iconView = (ImageView) v.findViewById(R.id.rit_icon);
                holder.iconView = iconView;
                // -1 means no icon resource, and the layout's own image is left in place; the same
                // sentinel is used for the right icon.
                if (row.iconRes != -1) {
					iconView.setImageResource(row.iconRes);
				}
				holder.clearIcon = (ImageView) v.findViewById(R.id.rit_righticon);
				if (row.rightIconRes != -1) {
					holder.clearIcon.setImageResource(row.rightIconRes);
				}
				// SymptomIconTextRow below mirrors this branch line for line. It differs only in
				// its layout and in attaching CentreTextClickListener instead of
				// DismissClickListener.
				v.setOnClickListener(new DismissClickListener(this));
            } else if (items.get(position) instanceof SymptomIconTextRow) {
				SymptomIconTextRow row = (SymptomIconTextRow) items.get(position);
				v = inflater.inflate(R.layout.row_symptom_icon_text, null);

				TextView uuidView = (TextView) v.findViewById(R.id.rit_id);
				uuidView.setText(row.id + "");
				TextView labelView = (TextView) v.findViewById(R.id.rit_text);
				holder.nameView = labelView;
				if (row.text.startsWith("INGREDIENT")
						|| row.text.startsWith("CONTENT")) {
					v.setBackgroundColor(this.context.getResources()
							.getColor(
									R.color.lightgrey_background));
				}
				labelView.setText(row.text);
				labelView.setTypeface(MySymptomsActivity.regularTypeface,
						Typeface.NORMAL);

				ImageView iconView = (ImageView) v.findViewById(R.id.rit_icon);
				holder.iconView = iconView;
				if (row.iconRes != -1) {
					iconView.setImageResource(row.iconRes);
				}
				holder.clearIcon = (ImageView) v.findViewById(R.id.rit_righticon);
				if (row.rightIconRes != -1) {
					holder.clearIcon.setImageResource(row.rightIconRes);
				}
				v.setOnClickListener(new CentreTextClickListener(this));
            } else if (items.get(position) instanceof TimeDateRow) {
                TimeDateRow row = (TimeDateRow) items.get(position);
                v = inflater.inflate(R.layout.row_material_timedate, null);

				ImageView iconView = (ImageView) v.findViewById(R.id.icon);
				holder.iconView = iconView;
				if (row.icon != -1) {
					iconView.setImageResource(row.icon);
				}
				ImageView anchorView = (ImageView) v.findViewById(R.id.anchor);
				if (row.anchorVisible) {
					anchorView.setVisibility(View.VISIBLE);
				} else  {
					anchorView.setVisibility(View.INVISIBLE);
				}
				TextView eventTextView = (TextView) v.findViewById(R.id.eventText);
                TextView timeView = (TextView) v.findViewById(R.id.time);
                TextView dateView = (TextView) v.findViewById(R.id.date);
                eventTextView.setText(row.eventText);

                eventTextView.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

                timeView.setText(row.time);
                timeView.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);
                dateView.setText(row.date);
                dateView.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

				// END flags are the default. An eventText of "start" in any case switches both
				// views to START flags. "Duration" routes both taps to DURATION and hides the
				// date; INVISIBLE rather than GONE keeps its space so the time stays put.
				PickerEvent timeFlag = PickerEvent.TIME_END;
				PickerEvent dateFlag = PickerEvent.DATE_END;
				if (row.eventText.equalsIgnoreCase("Start")) {
					timeFlag = PickerEvent.TIME_START;
					dateFlag = PickerEvent.DATE_START;
				} else if (row.eventText.equalsIgnoreCase("Duration")) {
					timeFlag = PickerEvent.DURATION;
					dateFlag = PickerEvent.DURATION;
					dateView.setVisibility(View.INVISIBLE);
				}
				// Time and date taps go to two different listener classes, each given the flag
				// chosen above.
				timeView.setOnClickListener(new ItemActionClickListener(this,
                        timeFlag));
                dateView.setOnClickListener(new ItemClickListener(this, dateFlag));
            } else if (items.get(position) instanceof FieldRow) {
                FieldRow row = (FieldRow) items.get(position);
				v = inflater.inflate(R.layout.row_label_value, null);
				TextView uuidView = (TextView) v.findViewById(R.id.id);
				uuidView.setText(row.id + "");
				TextView labelView = (TextView) v.findViewById(R.id.label);
                holder.nameView = labelView;
                labelView.setText(row.label);
                labelView.setTypeface(MySymptomsActivity.condensedTypeface,
                 Typeface.BOLD);
                TextView rText = (TextView) v.findViewById(R.id.value);
                rText.setText(row.value);
                rText.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);
				ImageView rowIcon = (ImageView) v.findViewById(R.id.righticon);
				rowIcon.setVisibility(View.GONE);
				// When html is set it replaces the plain value just bound. The text is parsed with
				// Html.fromHtml and links become tappable through LinkMovementMethod, drawn in
				// blue.
				if (row.html != null) {
					rText.setClickable(true);
					rText.setMovementMethod(LinkMovementMethod.getInstance());
					String text = row.html;
					rText.setText(Html.fromHtml(text));
					rText.setLinkTextColor(Color.BLUE);
				}

				v.setOnClickListener(new ClearFieldClickListener(this));
            } else if (items.get(position) instanceof TextValue) {
                v = inflater.inflate(R.layout.row_header, null);
                TextView textView = (TextView) v.findViewById(R.id.text);
                holder.nameView = textView;
                TextValue t = (TextValue) items.get(position);
                textView.setText(t.value);
                textView.setTypeface(MySymptomsActivity.condensedTypeface,
                 Typeface.BOLD);
            } else if (items.get(position) instanceof DeletableTextRow) {
                DeletableTextRow row = (DeletableTextRow) items.get(position);
                v = inflater.inflate(R.layout.row_text_with_delete, null);

				// The layout may name its id view either uuid or id; the fallback lookup covers
				// both, and the text is the row id.
				TextView uuidView = (TextView) v.findViewById(R.id.uuid);
				if (uuidView == null) {
					uuidView = (TextView) v.findViewById(R.id.id);
				}
				uuidView.setText(row.id + "");
				TextView labelView = (TextView) v.findViewById(R.id.text);
                holder.nameView = labelView;
                labelView.setText(row.text);
                ImageView iconView = (ImageView) v.findViewById(R.id.icon);
                holder.iconView = iconView;
                if (row.icon != -1) {
					iconView.setImageResource(row.icon);
				}

                Button deleteButton = (Button) v.findViewById(R.id.delete_button);

                String uuid = row.id;
                // View.post queues the runnable until the freshly inflated row is attached, so it
                // runs on the UI thread after this method returns rather than now.
                v.post(new ExpandTouchAreaRunnable(this, deleteButton, v));

                deleteButton.setOnClickListener(new NamedClickListener2(this,
                        uuid));
            } else if (items.get(position) instanceof TimedEntry) {
                item = items.get(position);
                TimedEntry te = (TimedEntry) item;
                v = inflater.inflate(R.layout.row_text_with_delete, null);

                TextView uuidView = (TextView) v.findViewById(R.id.uuid);
				if (uuidView == null) {
					uuidView = (TextView) v.findViewById(R.id.id);
				}
				uuidView.setText(te.tag + "");
                TextView labelView = (TextView) v.findViewById(R.id.text);
                holder.nameView = labelView;
                // The label joins timestamp and subtitle with one space, and te.index serves as
                // the icon resource id, with -1 meaning none.
                labelView.setText(te.timestamp + " " + te.subtitle);
                ImageView iconView = (ImageView) v.findViewById(R.id.icon);
                holder.iconView = iconView;
                if (te.index != -1) {
					iconView.setImageResource(te.index);
				}

                Button deleteButton = (Button) v.findViewById(R.id.delete_button);

                // The tag, not an id field, identifies this row to its delete listener.
                String uuid = te.tag;
                v.post(new TouchAreaExpander(this, deleteButton, v));

                deleteButton.setOnClickListener(new ManageClickListener(this,
                        uuid));
            } else if (items.get(position) instanceof QuantityRow) {
                item = items.get(position);
                QuantityRow qr = (QuantityRow) item;
                v = inflater.inflate(R.layout.row_event_item, null);

                TextView uuidView = (TextView) v.findViewById(R.id.uuid);
				if (uuidView == null) {
					uuidView = (TextView) v.findViewById(R.id.id);
				}
				uuidView.setText(qr.id + "");
                Button qtyButton = (Button) v.findViewById(R.id.qty_button);
                // With a unit the button shows the quantity in "#.##" form plus the unit. For
                // example 2.5 and "ml" give "2.5 ml", 3.0 gives "3", and 1.256 rounds to "1.26". A
                // null unit shows the literal "Quantity".
                if (qr.unit != null) {
					qtyButton.setText(
							new DecimalFormat("#.##").format(qr.quantity) + " " + qr.unit);
				} else {
					qtyButton.setText("Quantity");
				}
				TextView textView = (TextView) v.findViewById(R.id.text);
                holder.nameView = textView;
                textView.setText(qr.text);
                ImageView iconView = (ImageView) v.findViewById(R.id.icon);
                holder.iconView = iconView;
                if (qr.icon != -1) {
					iconView.setImageResource(qr.icon);
				}

                Button deleteButton = (Button) v.findViewById(R.id.delete_button);

                // The same row id is handed to both the delete and the quantity listeners.
                String id = qr.id;
                v.post(new TouchAreaExpander2(this,
                        deleteButton, v));

                deleteButton.setOnClickListener(new RenewClickListener(this,
                        id));
                qtyButton.setOnClickListener(new SupportClickListener(this, id));
            } else if (items.get(position) instanceof EditTextRow) {
                EditTextRow row = (EditTextRow) items.get(position);

				v = inflater.inflate(R.layout.row_edittext_with_delete, null);
				TextView uuidView = (TextView) v.findViewById(R.id.row_id);
				uuidView.setText(row.id + "");
				EditText editText = (EditText) v.findViewById(R.id.edittext);
				// The text watcher is keyed by the row's tag object, while the delete button is
				// keyed by row.id.
				Object tag = row.tag;
				editText.setText(row.text);

				TextWatcher watchText = new EditTextWatcher(this, tag);
				editText.addTextChangedListener(watchText);

				Button deleteButton = (Button) v.findViewById(R.id.delete_button);
				deleteButton.setOnClickListener(new KeyClickListener(this,
						row.id));
            } else if (items.get(position) instanceof NameOnly) {
                NameOnly row = (NameOnly) items.get(position);
				v = inflater.inflate(R.layout.row_notes, null);
				// The notes field is made focusable in touch mode so it can take keyboard input
				// inside the list row.
				holder.noteEdit = (EditText) v.findViewById(R.id.rn_edittext);

				holder.noteEdit.setTextColor(Color.BLACK);
				holder.noteEdit.setText(row.name);
				holder.noteEdit.setFocusable(true);
        		holder.noteEdit.setFocusableInTouchMode(true);
				holder.noteEdit.addTextChangedListener(new NotesWatcher(this));
            } else if (items.get(position) instanceof ItemList) {
                v = inflater.inflate(R.layout.row_spinner, null);
                TextView textView = (TextView) v.findViewById(R.id.label);
                holder.nameView = textView;
				holder.nameView.setTypeface(MySymptomsActivity.condensedTypeface, Typeface.BOLD);
				// The label is the fixed string "CATEGORY", whatever the item holds.
				holder.nameView.setText("CATEGORY");
				holder.categorySpinner = (Spinner) v.findViewById(R.id.rs_spinner);

                ItemList row = (ItemList) items.get(position);
				// Spinner choices come from row.items, and row.total is used as the initially
				// selected index. The shared spinnerListener is attached only after that selection
				// is set.
				ItemAdapter iAdapter = new ItemAdapter(this.context,
                        R.layout.row_icon_text_spinner, row.items);
                holder.categorySpinner.setAdapter(iAdapter);
                holder.categorySpinner.setSelection(row.total);
                holder.categorySpinner.setOnItemSelectedListener(spinnerListener);
            } else if (items.get(position) instanceof ItemGroup) {
                // Same spinner binding as ItemList but with the event layouts and no label.
                v = inflater.inflate(R.layout.row_event_spinner, null);
                holder.categorySpinner = (Spinner) v.findViewById(R.id.rs_spinner);
                ItemGroup row = (ItemGroup) items.get(position);
				ItemAdapter iAdapter = new ItemAdapter(this.context,
                        R.layout.row_event_type_spinner, row.items);
                holder.categorySpinner.setAdapter(iAdapter);
                holder.categorySpinner.setSelection(row.total);
                holder.categorySpinner.setOnItemSelectedListener(spinnerListener);
            } else if (items.get(position) instanceof SymptomRow) {
                v = inflater.inflate(R.layout.row_symptom, null);
                TextView textView = (TextView) v.findViewById(R.id.rs_text);
                holder.nameView = textView;
                SymptomRow row = (SymptomRow) items.get(position);
				holder.nameView.setText(row.text);

				holder.amountBar = (SeekBar) v.findViewById(R.id.rs_seekbar);
				// Progress is set now and again through the handler on a later main-loop pass. The
				// numeric text beside the bar shows the same starting value.
				holder.amountBar.setProgress(row.progress);
				handler.post(new SeekBarProgressRunnable(this, holder.amountBar, row.progress));
                TextView valueView = (TextView) v.findViewById(R.id.rs_textvalue);
                valueView.setText(row.progress + "");
                TextView idView = (TextView) v.findViewById(R.id.rs_row_id);
                idView.setText(row.id + "");

				TextView leftView = (TextView) v.findViewById(R.id.rs_textleft);

				TextView rightView = (TextView) v.findViewById(R.id.rs_textright);
				leftView.setText(row.leftText);
				rightView.setText(row.rightText);
				// The seek listener is attached last, after the initial progress has been set
				// directly.
				holder.amountBar.setOnSeekBarChangeListener(seekListener);

			} else if (items.get(position) instanceof NameHolder) {
				v = inflater.inflate(R.layout.row_brand_autocomplete, null);
				TextView textView = (TextView) v.findViewById(R.id.lefttext);
				holder.nameView = textView;
				holder.nameView.setTypeface(MySymptomsActivity.condensedTypeface, Typeface.BOLD);

				NameHolder row = (NameHolder) items.get(position);
				holder.nameView.setText("BRAND");

				brandInput = (AutoCompleteTextView) v.findViewById(R.id.autocomplete);

				// Threshold 1 starts suggestions after the first typed character.
				brandInput.setThreshold(1);
				brandInput.setText(row.name);
				brandInput.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);
				InputFilter[] currentFilters = new InputFilter[2];
				currentFilters[0] = new InputFilter.LengthFilter(64);
				currentFilters[1] = inputFilter;
				brandInput.setFilters(currentFilters);

				// Passing an empty string fetches the initial suggestion cursor before any text is
				// typed.
				Cursor cursor = brandDatabase.query("");

				// The cursor's "name" column fills each simple list item's text1. Flag 2 is
				// CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, so no automatic requery is
				// requested.
				final SimpleCursorAdapter brandAdapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1,
						cursor, new String[]{"name"}, new int[]{android.R.id.text1},
						2);
				brandInput.setAdapter(brandAdapter);
				// Detaching swaps in a null cursor, and changeCursor closes the old one.
				// Reattaching opens a new one if none is set. This keeps a row that scrolls off
				// screen from holding an open cursor.
				brandInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View view) {
						if (brandAdapter.getCursor() == null) {
							brandAdapter.changeCursor(brandDatabase.query(""));
						}
					}

					@Override
					public void onViewDetachedFromWindow(View view) {
						brandAdapter.changeCursor(null);
					}
				});

					// Typed text is turned into cursor queries by BrandQueryProvider, and chosen
					// rows become field text through NameColumnConverter.
					brandAdapter.setFilterQueryProvider(new BrandQueryProvider(this));
					brandAdapter.setCursorToStringConverter(new NameColumnConverter(this));
					brandInput.setOnItemClickListener(new BrandItemClickListener(this));

            } else if (items.get(position) instanceof SymptomRecord) {
				v = inflater.inflate(R.layout.row_leftright_edittext, null);

                SymptomRecord pair = (SymptomRecord) items.get(position);

				TextView text = (TextView) v.findViewById(R.id.lefttext);
                text.setText(pair.name);
                text.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);

				final EditText value = ((EditText) v
						.findViewById(R.id.rightedittext));
				value.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);

				// A null description, or the literal string "null" in any case, hides the editor.
				// The active check below then overrides that visibility either way.
				if (pair.description == null
						|| pair.description.equalsIgnoreCase("null")) {
					value.setVisibility(View.GONE);
				} else {
					value.setText(pair.description);

					value.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);
				}

				// Active rows always show the editor, even with a null description, where it is
				// simply empty. Inactive rows hide it with INVISIBLE, so it keeps its space. Only
				// active rows get the watcher, keyed by the row's name.
				if (pair.active) {
					value.setVisibility(View.VISIBLE);

					String name = pair.name;
					value.addTextChangedListener(
							new SubtitleTextWatcher(this, name));
					value.setOnEditorActionListener(
							new SubtitleEditorListener(this));
				} else {
					value.setVisibility(View.INVISIBLE);
				}
            } else if (items.get(position) instanceof SymptomItem) {
				v = inflater.inflate(R.layout.row_leftright_text, null);

                SymptomItem pair = (SymptomItem) items.get(position);

                TextView text = (TextView) v.findViewById(R.id.lefttext);
                holder.nameView = text;
                text.setText(pair.name);
                text.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

                TextView rText = (TextView) v.findViewById(R.id.righttext);
                rText.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

                EditText edText = (EditText) v.findViewById(R.id.edittext);
                edText.setTypeface(MySymptomsActivity.regularTypeface,
                 Typeface.NORMAL);

                ImageView righticon = (ImageView) v.findViewById(R.id.righticon);

                // With no description, both value views are hidden and the right icon shows;
                // otherwise both views carry the text and the icon is removed.
                if (pair.description == null
						|| pair.description.equalsIgnoreCase("null")) {
					edText.setVisibility(View.GONE);
					rText.setVisibility(View.GONE);
					righticon.setVisibility(View.VISIBLE);
				} else {
					edText.setText(pair.description);
					rText.setText(pair.description);
					edText.setTypeface(MySymptomsActivity.regularTypeface,
							Typeface.NORMAL);
					righticon.setVisibility(View.GONE);
				}

				// A nonzero rank is applied directly as a colour int to the row background; 0
				// keeps the layout's own background.
				if (pair.rank != 0) {
					View layout = v.findViewById(R.id.row_layout);
					layout.setBackgroundColor(pair.rank);
				}

                // Active rows swap to the editable view, with a watcher keyed by name. Inactive
                // rows show the plain text, which is empty and still beside the icon when the
                // description was missing.
                if (pair.active) {
					edText.setVisibility(View.VISIBLE);
					rText.setVisibility(View.INVISIBLE);

					String name = pair.name;
					edText.addTextChangedListener(
                            new LeftRightTextWatcher(this,
                            name));
					edText.setOnEditorActionListener(
                            new LeftRightEditorListener(this));
				} else {
                    edText.setVisibility(View.GONE);
					rText.setVisibility(View.VISIBLE);
				}
            } else if (items.get(position) instanceof DefaultSize) {
                v = inflater.inflate(R.layout.row_space, null);
                DefaultSize ds = (DefaultSize) items.get(position);

				View spacer = (View) v.findViewById(R.id.view);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) spacer
						.getLayoutParams();
				// Converts ds.size from dp to pixels, rounded to nearest. For example 16 dp at
				// density 2.0 gives (int)(32 + 0.5) = 32 px, and 10 dp at density 1.5 gives
				// (int)15.5 = 15 px. The cast assumes the layout's spacer sits in a
				// RelativeLayout.
				float dps = ds.size;
				float density = context.getResources().getDisplayMetrics().density;
				layoutParams.height = (int) (dps * density + 0.5f);
				spacer.setLayoutParams(layoutParams);
				// This disables only the view; isEnabled below still returns true for DefaultSize
				// items.
				v.setEnabled(false);
            } else if (items.get(position) instanceof RangeRecord) {
				v = inflater.inflate(R.layout.row_fullbutton, null);

				Button button = (Button) v.findViewById(R.id.fullbutton);
				// The fields are used as they stand: start is the index given to the click
				// listener, length the text colour and end the background tint.
				final int selection;
				RangeRecord record = (RangeRecord) items.get(position);
                selection = record.start;
                button.setText(record.label);
				button.setTextColor(record.length);
				button.setBackgroundTintList(ColorStateList.valueOf(record.end));
				button.setTypeface(MySymptomsActivity.regularTypeface,
						Typeface.NORMAL);
				button.setOnClickListener(new SelectIndexClickListener(
                        this, selection));
            } else if (items.get(position) instanceof RangeEntry) {
				v = inflater.inflate(R.layout.row_shallowbutton, null);

				Button button = (Button) v.findViewById(R.id.shallowbutton);
				final int start;
				RangeEntry entry = (RangeEntry) items.get(position);
                start = entry.start;
                button.setText(entry.label);
				button.setTextColor(entry.length);
				// Unlike RangeRecord, end here replaces the button background with a flat colour
				// instead of tinting it.
				button.setBackgroundColor(entry.end);
				button.setTypeface(MySymptomsActivity.regularTypeface,
						Typeface.NORMAL);
				button.setOnClickListener(new ChooseIndexClickListener(this,
						start));
            } else if (items.get(position) instanceof AccurateRow) {

                v = inflater.inflate(R.layout.row_accurate, null);

				TextView textView = (TextView) v.findViewById(R.id.textview);
				textView.setTypeface(MySymptomsActivity.regularTypeface,
						Typeface.ITALIC);

				// Each of the three buttons gets its own listener class built with this adapter;
				// the row item's fields are not read.
				Button button1 = (Button) v.findViewById(R.id.yes_button);
				button1.setOnClickListener(new YesClickListener(this));
				Button button2 = (Button) v.findViewById(R.id.no_button);
				button2.setOnClickListener(new NoButtonClickListener(this));
                Button button3 = (Button) v.findViewById(R.id.report_button);
                button3.setOnClickListener(new MinusSixtySixClickListener(this));
            } else if (items.get(position) instanceof HeaderRow) {
                v = inflater.inflate(R.layout.row_item_title, null);

				// The heading is the fixed text "NAME".
				TextView labelView = (TextView) v.findViewById(R.id.label);
				labelView.setText("NAME");
				labelView.setTypeface(MySymptomsActivity.condensedTypeface, Typeface.BOLD);

				// The layout's rit_text view must be an EditText, or this cast throws
				// ClassCastException.
				TextView labelView2 = (TextView) v.findViewById(R.id.rit_text);
				EditText editName = (EditText) labelView2;
				editName.setText(((HeaderRow) items.get(position)).name);
				editName.setTypeface(MySymptomsActivity.regularTypeface, Typeface.NORMAL);

				// Same filter pair as the brand field: at most 64 characters, then the shared
				// inputFilter.
				InputFilter[] currentFilters = new InputFilter[2];
				currentFilters[0] = new InputFilter.LengthFilter(64);
				currentFilters[1] = inputFilter;
				editName.setFilters(currentFilters);

				editName.addTextChangedListener(new NameWatcher(this));
				editName.setOnEditorActionListener(new NameEditorListener(this));

            } else if (items.get(position) instanceof HierarchyRow) {
				v = inflater.inflate(R.layout.row_item_hierarchy, null);
				TextView topView = (TextView) v.findViewById(R.id.topText);
				TextView bottomView = (TextView) v.findViewById(R.id.bottomText);
				HierarchyRow row = (HierarchyRow) items.get(position);
				topView.setText(row.topText);
				bottomView.setText(row.bottomText);
			} else if (items.get(position) instanceof AnalysisPeriodRow) {
				v = inflater.inflate(R.layout.row_analysisperiod, null);
				AnalysisPeriodRow period = (AnalysisPeriodRow) items.get(position);
				TextView lefttext = (TextView) v
						.findViewById(R.id.ap_lefttext);
				lefttext.setText(period.label);

				TextView righttext = (TextView) v
						.findViewById(R.id.ap_righttext);
				// The right-hand text is built by concatenating progress, separator and unit.
				righttext.setText(period.progress + period.separator
						+ period.unit);

				holder.amountBar = (SeekBar) v
						.findViewById(R.id.ap_seekbar);
				// Progress is set before the max; the bar clamps progress to its current max at
				// the moment it is set.
				holder.amountBar.setProgress(period.progress);
				holder.amountBar.setMax(period.max);
				// Tagging the bar with the row object's hash code gives the shared seekListener a
				// value for telling which row's bar changed.
				holder.amountBar.setTag(period.hashCode());

				TextView lowerLimit = (TextView) v
						.findViewById(R.id.ap_lowerlimit);
				TextView upperLimit = (TextView) v
						.findViewById(R.id.ap_upperlimit);
				lowerLimit.setText(period.lowerLimit);
				upperLimit.setText(period.upperLimit);
				holder.amountBar.setOnSeekBarChangeListener(seekListener);

			} else if (items.get(position) instanceof IntensityThresholdRow) {
				v = inflater.inflate(R.layout.row_intensitythreshold, null);
				// Same slider binding as AnalysisPeriodRow, plus a pair of toggle buttons choosing
				// greater-than or less-than.
				IntensityThresholdRow period = (IntensityThresholdRow) items.get(position);
				TextView lefttext = (TextView) v.findViewById(R.id.ap_lefttext);
				lefttext.setText(period.label);

				TextView righttext = (TextView) v
						.findViewById(R.id.ap_righttext);
				righttext.setText(period.progress + period.separator
						+ period.unit);

				holder.amountBar = (SeekBar) v
						.findViewById(R.id.ap_seekbar);
				holder.amountBar.setProgress(period.progress);
				holder.amountBar.setMax(period.max);
				holder.amountBar.setTag(period.hashCode());

				TextView lowerLimit = (TextView) v
						.findViewById(R.id.ap_lowerlimit);
				TextView upperLimit = (TextView) v
						.findViewById(R.id.ap_upperlimit);
				lowerLimit.setText(period.lowerLimit);
				upperLimit.setText(period.upperLimit);
				holder.amountBar.setOnSeekBarChangeListener(seekListener);

				RadioGroup group = (RadioGroup) v
						.findViewById(R.id.toggleGroup);
				group.setOnCheckedChangeListener(new RadioGroupIndexListener(
					this));
				// greaterThan checks the greater-than button and otherwise the less-than button.
				int toCheckId = period.greaterThan ? R.id.greaterthan_button
						: R.id.lessthan_button;
				// Now iterate through all children of the radiogroup
				for (int n = 0; n < group.getChildCount(); n++) {
					// Every child of the group must be a ToggleButton or this cast fails. Exactly
					// one child, the one whose id matches, ends up checked.
					ToggleButton view = (ToggleButton) group.getChildAt(n);
					view.setChecked(view.getId() == toCheckId);
				}
			} else if (items.get(position) instanceof SymptomValue) {
                v = inflater.inflate(R.layout.row_lefttextrighticon, null);

                SymptomValue pair = (SymptomValue) items.get(position);

                TextView text = (TextView) v.findViewById(R.id.lefttext);
                holder.nameView = text;
                text.setText(pair.name);

                // score holds an image resource id, and -1 leaves the right icon as the layout has
                // it.
                if (pair.score != -1) {
                    final ImageView value = (ImageView) v
                            .findViewById(R.id.righticon);
					value.setImageResource(pair.score);
				}
            } else if (items.get(position) instanceof TimedValue) {
                v = inflater.inflate(R.layout.row_mood, null);
                TimedValue pair = (TimedValue) items.get(position);

                RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);

				// Only counts 1, 3, 5, 7 and 9 map to the five mood buttons, in that order. Any
				// other value leaves moodId at -1. A count of 2, for example, reaches check(-1),
				// which clears the selection.
				int moodId = -1;
                switch (pair.count) {
				case -1:
					break;
				case 1:
					moodId = R.id.mood1;
					break;
				case 3:
					moodId = R.id.mood2;
					break;
				case 5:
					moodId = R.id.mood3;
					break;
				case 7:
					moodId = R.id.mood4;
					break;
				case 9:
					moodId = R.id.mood5;
					break;
				default:
					break;
				}
                if (pair.count != -1) {
					radioGroup.check(moodId);
				}
				// The listener is attached after the initial check, so binding the stored value
				// does not fire it.
				radioGroup
						.setOnCheckedChangeListener(
                         	new RadioGroupSelectListener2(this));
            } else if (items.get(position) instanceof SymptomEntry) {
                v = inflater.inflate(R.layout.row_leftright_password, null);

                SymptomEntry pair = (SymptomEntry) items.get(position);

                TextView text = (TextView) v.findViewById(R.id.lefttext);
                holder.nameView = text;
                text.setText(pair.name);

                final TextView rText = (TextView) v
                        .findViewById(R.id.righttext);

                final EditText edText = (EditText) v
                        .findViewById(R.id.edittext);

                ImageView righticon = (ImageView) v
                        .findViewById(R.id.righticon);

                // The same visibility rules as SymptomItem, on a password layout, except that
                // inactive rows hide the editor with INVISIBLE instead of GONE.
                if (pair.description == null
						|| pair.description.equalsIgnoreCase("null")) {
                    edText.setVisibility(View.GONE);
					rText.setVisibility(View.GONE);
					righticon.setVisibility(View.VISIBLE);
				} else {
                    edText.setText(pair.description);
					rText.setText(pair.description);
					// A null typeface with NORMAL style falls back to the default font, not the
					// app's regular typeface.
					edText.setTypeface(null, Typeface.NORMAL);
					righticon.setVisibility(View.GONE);
				}

				if (pair.active) {
                    edText.setVisibility(View.VISIBLE);
					rText.setVisibility(View.INVISIBLE);

					String name = pair.name;
					edText.addTextChangedListener(
                            new PasswordWatcher(this,
                            name));
					edText.setOnEditorActionListener(
                            new PasswordEditorListener(this));
				} else {
                    edText.setVisibility(View.INVISIBLE);
					rText.setVisibility(View.VISIBLE);
				}

            } else if (items.get(position) instanceof NamedValue) {
                v = inflater.inflate(R.layout.row_label_edittext, null);
				final NamedValue entry = (NamedValue) items.get(position);
				TextView label = (TextView) v.findViewById(R.id.label);
				label.setText(entry.name);
				// The field is declared as a TextView but cast to EditText, so the layout must
				// supply an EditText there. Its watcher is keyed by the row's name.
				final TextView rText = (EditText) v
						.findViewById(R.id.edittext);

				rText.setText(entry.value);
				String name = entry.name;
				rText.addTextChangedListener(new LabelEditTextWatcher(
                        this, name));

				rText.setOnEditorActionListener(
                        new LabelEditTextEditorListener(this));
			} else if (items.get(position) instanceof SwitchRow) {
				v = inflater.inflate(R.layout.row_text_switch, null);

				SwitchRow pair = (SwitchRow) items.get(position);

				TextView text = (TextView) v.findViewById(R.id.text);
				holder.nameView = text;
				text.setText(pair.text);
				Switch theSwitch = (Switch) v.findViewById(R.id.row_switch);
				theSwitch.setChecked(pair.checked);
				// The switch's view id is replaced by pair.id, so R.id.row_switch no longer finds
				// it afterwards. Its change listener comes from the row item itself, not from this
				// adapter.
				theSwitch.setId(pair.id);
				theSwitch.setOnCheckedChangeListener(pair.listener);
            }
        }
        // The holder is attached to every row, though getView never reads it back from a
        // convertView.
        v.setTag(holder);
        return v;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position);
    }
    @Override
    public boolean isEnabled(int position) {
        // TextValue rows are never enabled. IconTextRow rows follow their own enabled flag, and
        // every other type is reported enabled.
        return !(items.get(position) instanceof TextValue)
                && (!(items.get(position) instanceof IconTextRow)
                || ((IconTextRow) items.get(position)).enabled);
    }
}
