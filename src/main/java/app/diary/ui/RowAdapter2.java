/*
 * Builds list rows for a mixed list of row models. getView tests the item's class against a fixed
 * chain of types, inflates the matching layout, fills it from the model's fields and wires its
 * controls to listeners. Seek bars and spinners report to the DiaryView callback through the
 * listener types it is cast to. Buttons, text fields and row taps get small listener objects built
 * with this adapter. After a row is filled, its holder is stored as the view tag and a background
 * colour or multiply filter is applied from the model; DeletableTextRow and TimedEntry rows return
 * before that step.
 */
package app.diary.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import app.EncryptedDbAdapter;
import analysis.BrandDao;
import model.AnalysisPeriodRow;
import model.ClinicianRow;
import model.DefaultSize;
import model.DeletableTextRow;
import model.EditTextRow;
import model.HeaderRow;
import model.IconTextRow;
import model.IntensityThresholdRow;
import model.ItemList;
import model.NameHolder;
import model.NameOnly;
import model.NamedValue;
import model.RangeRecord;
import model.ResearchRow;
import model.SwitchRow;
import model.SymptomEntry;
import model.SymptomItem;
import model.SymptomRow;
import model.SymptomValue;
import model.TextHolder;
import model.TextValue;
import model.TimedEntry;

/**
 * List adapter that inflates a row layout for each supported row model type.
 */
public class RowAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Opened on the database of EncryptedDbAdapter.getInstance(); NameHolder rows use it for their
     * first brand query.
     */
    BrandDao database;
    private LayoutInflater inflater;
    
    /**
     * Heterogeneous row models; list positions map directly to these indices, and any class not
     * tested in getView gets no layout of its own.
     */
    private ArrayList items;
    private int[] rowColors;

    final SeekBar.OnSeekBarChangeListener seekBarListener;
    final ValueCallback rowListener;
    final AdapterView.OnItemSelectedListener itemSelectedListener;
    final DiaryView callback;

    /**
     * The callback must implement SeekBar.OnSeekBarChangeListener, ValueCallback and
     * AdapterView.OnItemSelectedListener, or the casts throw ClassCastException here. The items
     * list is stored by reference, so later edits to it appear after notifyDataSetChanged.
     */
    public RowAdapter2(Context context, DiaryView callback, ArrayList items, int[] rowColors) {
        this.context = context;

        this.callback = callback;
        seekBarListener = (SeekBar.OnSeekBarChangeListener)callback;
        rowListener = (ValueCallback)callback;
        itemSelectedListener = (AdapterView.OnItemSelectedListener)callback;

        this.items = items;
        this.rowColors = rowColors;

        EncryptedDbAdapter dbHelper = EncryptedDbAdapter.getInstance();
        database = new BrandDao(dbHelper.getDatabase());

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Rows without an explicit row colour keep their default background; no highlight is applied.
    private View decorateRow(View rowView, int position, boolean noHighlight) {
        return rowView;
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
        // Ids equal positions, so an item's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // IconTextRow rows share type 0 and String items type 1. Every other model returns -1, the
        // value of AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list does not recycle those rows.
        if ( items.get(position) instanceof IconTextRow) {
            return 0;
        }
        else
        if ( items.get(position) instanceof String)
            return 1;
        else
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // TextValue header rows can't be tapped, IconTextRow rows follow their own enabled flag,
        // and all other rows are enabled.
        if (items.get(position) instanceof TextValue) {
            return false;
        }
        else
        if (items.get(position) instanceof IconTextRow) {
            return ((IconTextRow) items.get(position)).enabled;
        }

        return true;
    }

    /**
     * The autocomplete field of the most recently built NameHolder row, kept so its cursor can be
     * released when the next one is built.
     */
    public AutoCompleteTextView autoCompleteView;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubscriptionFormViews viewHolder;

        boolean noHighlight = false;
        int rowColor = 0;
        // Colour applied as a multiply filter over the row background
        int filterColor = 0;

        // A new row gets a fresh holder. A recycled view brings back the holder stored as its tag
        // at the end of an earlier call.
        if ( convertView == null ) {
            viewHolder = new SubscriptionFormViews();
        }
        else {
            viewHolder = (SubscriptionFormViews) convertView.getTag();
        }

        // Every holder field is cleared so a reused holder keeps no views from the row it
        // described before; each branch then sets only the fields it uses.
        viewHolder.spinner = null;
        viewHolder.editText = null;

        viewHolder.detail = null;
        viewHolder.text = null;
        viewHolder.icon = null;
        viewHolder.seekBar = null;

        viewHolder.rightIcon = null;

        final int currentPosition = position;

        this.items.get(position);

        if ((this.items.get(position) instanceof IconTextRow)) {
            IconTextRow itemData = (IconTextRow) this.items.get(position);
            // Each branch inflates a new layout instead of filling convertView, so a recycled view
            // only lends its holder.
            convertView = inflater.inflate(R.layout.row_icon_text, null);

            // Insert item ID to view to be used when identifying the item
            TextView inputText = (TextView) convertView.findViewById(R.id.rit_id);
            inputText.setText("" + itemData.id);

            viewHolder.text = (TextView) convertView.findViewById(R.id.rit_text);
            viewHolder.text.setText(itemData.text);

            // The match is case-sensitive and includes the space, so "Add item" gets the brand
            // colour but "add item" and "Added" do not.
            if (itemData.text.startsWith("Add ")) {
                viewHolder.text.setTextColor(context.getResources().getColor(R.color.brand_color));
            }

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.rit_icon);
            // These values are only recorded here; they take effect after the branches, when the
            // row background is set.
            noHighlight = itemData.noHighlight;
            rowColor = itemData.rowColor;

            // An icon value of -1 means no image, leaving the ImageView as inflated; the right
            // icon follows the same rule.
            if (itemData.icon != -1) viewHolder.icon.setImageResource(itemData.icon);

            viewHolder.rightIcon = (ImageView)convertView.findViewById(R.id.rit_righticon);
            if (itemData.rightIcon != -1) viewHolder.rightIcon.setImageResource(itemData.rightIcon);
        }
        else
        if ( this.items.get(position) instanceof TextValue ) {
            // Header row showing a single text.
            convertView = inflater.inflate(R.layout.row_header, null);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            TextValue row = (TextValue) this.items.get(position);

            viewHolder.text.setText(row.value);


        }
        else
        if ( this.items.get(position) instanceof TextHolder ) {
            // A TextHolder shows its text in a plain, non-editable row.
            convertView = inflater.inflate(R.layout.row_simpletext, null);

            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            TextHolder itemData = (TextHolder) this.items.get(position);

            viewHolder.text.setText(itemData.text);
        }
        else {

    if ( this.items.get(position) instanceof DeletableTextRow ) {
        convertView = inflater.inflate(R.layout.row_text_with_delete, null);
        // The row id goes in the view with id uuid, or in the view with id id if the layout has no
        // uuid view.
        TextView rowId = (TextView) convertView.findViewById(R.id.uuid);
        if ( rowId == null) rowId = (TextView) convertView.findViewById(R.id.id);

        DeletableTextRow row = (DeletableTextRow) this.items.get(position);

        rowId.setText("" + row.id);

        viewHolder.text = (TextView) convertView.findViewById(R.id.text);
        row = (DeletableTextRow) this.items.get(position);
        viewHolder.text.setText(row.text);

        viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
        if (row.icon != -1) viewHolder.icon.setImageResource(row.icon);

        Button button = (Button) convertView.findViewById(R.id.delete_button);

        final String currentEventId = row.id;
        // The delete button and a tap on the row both receive the row's id, so their handlers find
        // the item by id rather than by position.
        button.setOnClickListener(new NamedClickListener(this, currentEventId));

        convertView.setOnClickListener( new StringSelectListener2(this, currentEventId));

        // Returning here skips the holder tag and row colouring at the end of getView, so this row
        // keeps the inflated background and has no tag.
        return convertView;
    }
    else
    if ( this.items.get(position) instanceof TimedEntry ) {
        convertView = inflater.inflate(R.layout.row_text_with_delete, null);
        TimedEntry itemData = (TimedEntry) this.items.get(position);
        TextView rowId = (TextView) convertView.findViewById(R.id.uuid);
        if ( rowId == null) rowId = (TextView) convertView.findViewById(R.id.id);
        // tag is both the hidden id text and the key given to the delete and row-tap listeners.
        rowId.setText("" + itemData.tag);
        viewHolder.text = (TextView) convertView.findViewById(R.id.text);
        // Title and subtitle are joined with one space; for example, "Walk" and "30 min" give
        // "Walk 30 min".
        viewHolder.text.setText(itemData.title + " " + itemData.subtitle);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
        // index is used as the icon's drawable resource, with -1 meaning no icon.
        if (itemData.index != -1) viewHolder.icon.setImageResource(itemData.index);
        Button button = (Button) convertView.findViewById(R.id.delete_button);
        button.setOnClickListener(new NamedClickListener3(this, itemData.tag));
        convertView.setOnClickListener( new PlanDetailClickListener(this, itemData.tag));
        // Also returns before the tag and colouring step, as the DeletableTextRow branch does.
        return convertView;
    }
    else
    if ( this.items.get(position) instanceof EditTextRow ) {
        convertView = inflater.inflate(R.layout.row_edittext_with_delete, null);

        EditTextRow row = (EditTextRow) this.items.get(position);

        TextView inputText = (TextView) convertView.findViewById(R.id.row_id);
        inputText.setText("" + row.id);

        final EditText weightInput = (EditText) convertView.findViewById(R.id.edittext);

        Object row_id = row.payload;

        weightInput.setText(row.text);
        // Text changes are reported with the row's payload rather than its id, while the delete
        // button below uses the id.
        weightInput.addTextChangedListener(new ValueTextWatcher(this, row_id));

        Button button = (Button) convertView.findViewById(R.id.delete_button);

        final String currentEventId = row.id;
        button.setOnClickListener(new PlanClickListener(this, currentEventId));
    }
    else
    if ( this.items.get(position) instanceof NameOnly ) {
        convertView = inflater.inflate(R.layout.row_notes, null);

        viewHolder.editText = (EditText) convertView.findViewById(R.id.rn_edittext);

        NameOnly itemData = (NameOnly) this.items.get(position);

        // 0xff000000 is fully opaque black in ARGB, so the note text stays black whatever colour
        // the layout sets.
        viewHolder.editText.setTextColor(0xff000000);
        viewHolder.editText.setText(itemData.name);
        viewHolder.editText.setFocusable(true);
    }
    else
    if ( this.items.get(position) instanceof ItemList ) {
        convertView = inflater.inflate(R.layout.row_spinner, null);

        viewHolder.spinner = (Spinner) convertView.findViewById(R.id.rs_spinner);

        ItemList itemList = (ItemList) this.items.get(position);
        // Spinner entries reuse the icon-and-text row layout and come from the list's items.
        ItemAdapter adapter = new ItemAdapter(context, R.layout.row_icon_text, itemList.items);
        viewHolder.spinner.setAdapter(adapter);
        // total is used as the index of the entry shown as selected.
        viewHolder.spinner.setSelection(itemList.total);

        // Selection changes go to the callback's shared OnItemSelectedListener, not to a per-row
        // listener.
        viewHolder.spinner.setOnItemSelectedListener(itemSelectedListener);
    }
    else
    if ( this.items.get(position) instanceof SymptomRow ) {
        convertView = inflater.inflate(R.layout.row_symptom, null);

        viewHolder.text = (TextView) convertView.findViewById(R.id.rs_text);

        SymptomRow itemData = (SymptomRow) this.items.get(position);

        viewHolder.text.setText(itemData.name);

        viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.rs_seekbar);
        // The bar's progress and the number beside it both start from the same value.
        viewHolder.seekBar.setProgress(itemData.value);

        TextView textView = (TextView) convertView.findViewById(R.id.rs_textvalue);
        textView.setText("" + itemData.value);

        textView = (TextView) convertView.findViewById(R.id.rs_row_id);
        // The row id sits in a hidden text view next to the seek bar, the only row-specific data
        // in this layout.
        textView.setText("" + itemData.id);

        TextView leftLimit = (TextView) convertView.findViewById(R.id.rs_textleft);
        TextView rightLimit = (TextView) convertView.findViewById(R.id.rs_textright);

        leftLimit.setText(itemData.leftLabel);
        rightLimit.setText(itemData.rightLabel);

        // Every symptom bar shares the callback's seek-bar listener.
        viewHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    else
    if ( this.items.get(position) instanceof NameHolder ) {
        convertView = inflater.inflate(R.layout.row_brand_autocomplete, null);

        viewHolder.text = (TextView) convertView.findViewById(R.id.lefttext);

        NameHolder itemData = (NameHolder) this.items.get(position);

        // The previously built NameHolder row releases its cursor before this row opens a new one.
        if (autoCompleteView != null && autoCompleteView.getAdapter() instanceof androidx.cursoradapter.widget.CursorAdapter) {
            ((androidx.cursoradapter.widget.CursorAdapter) autoCompleteView.getAdapter()).changeCursor(null);
        }

        autoCompleteView = (AutoCompleteTextView) convertView.findViewById(R.id.autocomplete);
        // With a threshold of 1, suggestions appear after the first typed character.
        autoCompleteView.setThreshold(1);
        autoCompleteView.setText(itemData.name);

        String initialFilter = "";

        BrandDao brandDao = database;

        // The adapter starts with the cursor returned for an empty filter; later typing is
        // answered through ProductQueryProvider.
        Cursor cursor = brandDao.query(initialFilter);

        String from[] = new String[] { "name" };
        int to[] = new int[] { android.R.id.text1 };

        // Maps the cursor's "name" column into the platform's single-line list item. As with any
        // CursorAdapter, the cursor must also contain an _id column.
        androidx.cursoradapter.widget.SimpleCursorAdapter adapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        autoCompleteView.setAdapter(adapter);

        adapter.setFilterQueryProvider(new ProductQueryProvider(this));

        // Turns the chosen cursor row into the text placed in the field when a suggestion is
        // picked.
        adapter.setCursorToStringConverter(new NameColumnConverter2(this));

    }
    else
    if ( this.items.get(position) instanceof SymptomItem ) {
        convertView = inflater.inflate(R.layout.row_leftright_text, null);

        viewHolder.text = (TextView) convertView.findViewById(R.id.lefttext);

        SymptomItem itemData = (SymptomItem) this.items.get(position);

        viewHolder.text.setText(itemData.name);

        final TextView rightText = (TextView) convertView.findViewById(R.id.righttext);
        final EditText editText = (EditText) convertView.findViewById(R.id.edittext);

        final ImageView rightIcon = (ImageView)convertView.findViewById(R.id.righticon);

        // A null description, or the literal string "null" in any letter case, hides both value
        // views and shows the right icon in their place.
        if ( itemData.description == null || itemData.description.equalsIgnoreCase("null") ) {
            editText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        }
        else {
            editText.setText(itemData.description);
            rightText.setText(itemData.description);
            editText.setTypeface(null, Typeface.NORMAL);
            rightIcon.setVisibility(View.GONE);
        }

        // rank is used as both the background colour and the multiply filter colour; a rank of 0
        // leaves the row undecorated.
        rowColor = itemData.rank;
        filterColor = rowColor;

        // This check runs after the missing-value check and overrides its visibility. An editable
        // row always shows the edit field; any other row shows its value text and no field.
        if ( itemData.active == true) {
            editText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the value text's space in the layout, so the edit
            // field does not shift the row.
            rightText.setVisibility(View.INVISIBLE);

            String value = itemData.name;

            // The watcher is keyed by the row's name, so two rows with the same name report under
            // the same key.
            editText.addTextChangedListener(new TextFieldWatcher(this, value));
            editText.setOnEditorActionListener( new TextEditorActionListener(this));
        }
        else {
            editText.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
        }
    }
    else
    if ( this.items.get(position) instanceof SymptomEntry ) {
        // Works like the SymptomItem branch with the password layout and password watchers, except
        // that an inactive row hides its field with INVISIBLE rather than GONE.
        convertView = inflater.inflate(R.layout.row_leftright_password, null);

        viewHolder.text = (TextView) convertView.findViewById(R.id.lefttext);

        SymptomEntry itemData = (SymptomEntry) this.items.get(position);

        viewHolder.text.setText(itemData.name);

        final TextView rightText = (TextView) convertView.findViewById(R.id.righttext);
        final EditText editText = (EditText) convertView.findViewById(R.id.edittext);

        final ImageView rightIcon = (ImageView)convertView.findViewById(R.id.righticon);

        if ( itemData.description == null || itemData.description.equalsIgnoreCase("null") ) {
            editText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        }
        else {
            editText.setText(itemData.description);
            rightText.setText(itemData.description);
            editText.setTypeface(null, Typeface.NORMAL);
            rightIcon.setVisibility(View.GONE);
        }

        // As above, rank supplies both the background colour and the filter colour.
        rowColor = itemData.rank;
        filterColor = rowColor;

        if ( itemData.active == true) {
            editText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.INVISIBLE);

            String value = itemData.name;

            editText.addTextChangedListener(new PasswordFieldWatcher(this, value));
            editText.setOnEditorActionListener( new PasswordEditorActionListener(this));
        }
        else {
            editText.setVisibility(View.INVISIBLE);
            rightText.setVisibility(View.VISIBLE);
        }
    }
    else
    if ( this.items.get(position) instanceof HeaderRow ) {
        convertView = inflater.inflate(R.layout.row_item_title, null);

        // The title is an editable field; edits and editor actions go to this adapter's title
        // listeners.
        EditText editText = (EditText) convertView.findViewById(R.id.rit_text);

        HeaderRow rowData = (HeaderRow) this.items.get(position);

        editText.setText(rowData.title);

        viewHolder.icon = (ImageView) convertView.findViewById(R.id.rit_icon);

        if (rowData.icon != -1) viewHolder.icon.setImageResource(rowData.icon);

        editText.addTextChangedListener(new TitleTextWatcher(this));
        editText.setOnEditorActionListener(new TitleEditorActionListener(this));

        noHighlight = true; // Remove highlight
    }
    else
    if ( this.items.get(position) instanceof NamedValue ) {
        // A label with an editable value; like HeaderRow, it opts out of the row highlight.
        convertView = inflater.inflate(R.layout.row_label_edittext, null);

        NamedValue rowData = (NamedValue) this.items.get(position);

        ((TextView) convertView.findViewById(R.id.label)).setText(rowData.name);

        final EditText editText = (EditText) convertView.findViewById(R.id.edittext);
        editText.setText(rowData.value);

        editText.addTextChangedListener(new LabelTextWatcher(this));
        editText.setOnEditorActionListener(new LabelEditorActionListener(this));

        noHighlight = true; // Remove highlight
    }
    else
    if ( this.items.get(position) instanceof DefaultSize ) {
        // A blank spacer row with no data bound.
        convertView = inflater.inflate(R.layout.row_space, null);
    }
    else
    if ( this.items.get(position) instanceof RangeRecord ) {
        convertView = inflater.inflate(R.layout.row_fullbutton, null);

        Button button = ((Button) convertView.findViewById(R.id.fullbutton));

        RangeRecord rowData = (RangeRecord) this.items.get(position);

        // start is the year handed to the click listener, end is used as the button's background
        // colour and length as its text colour.
        final int year = rowData.start;

        button.setText(rowData.label);
        button.setBackgroundColor(rowData.end);
        button.setTextColor(rowData.length);

        button.setOnClickListener( new YearRowClickListener(this, year));
    }
    else
    if ( this.items.get(position) instanceof AnalysisPeriodRow) {
        convertView = inflater.inflate(R.layout.row_analysisperiod, null);
        AnalysisPeriodRow row = (AnalysisPeriodRow) items.get(position);

        ((TextView) convertView.findViewById(R.id.ap_lefttext)).setText(row.title);
        ((TextView) convertView.findViewById(R.id.ap_righttext)).setText(row.value + row.separator + row.unit);

        SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        // The max is set before the progress because setProgress clamps to the current max, so a
        // value above the bar's default max of 100 survives only in this order.
        seekBar.setMax(row.max);

        seekBar.setProgress(row.value);
        // The row's hash code is stored as the bar's tag so the bar can be matched back to its row
        // object.
        seekBar.setTag(row.hashCode());

        TextView textView = (TextView) convertView.findViewById(R.id.ap_lowerlimit);
        textView.setText(row.lowerLabel);
        textView = (TextView) convertView.findViewById(R.id.ap_upperlimit);
        textView.setText(row.upperLabel);

        viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        viewHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    else
    if ( this.items.get(position) instanceof IntensityThresholdRow) {
        convertView = inflater.inflate(R.layout.row_intensitythreshold, null);
        IntensityThresholdRow row = (IntensityThresholdRow) items.get(position);

        ((TextView) convertView.findViewById(R.id.ap_lefttext)).setText(row.title);
        // the bar's progress is one less than the threshold that it shows (as the bar's listener labels it)
        ((TextView) convertView.findViewById(R.id.ap_righttext)).setText((row.value + 1) + row.separator + row.unit);

        SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        // The bar holds value, while the text above shows value + 1; for example, progress 4 is
        // shown as a threshold of "5".
        seekBar.setProgress(row.value);

        seekBar.setMax(row.max);
        seekBar.setTag(row.hashCode());

        TextView textView = (TextView) convertView.findViewById(R.id.ap_lowerlimit);
        textView.setText(row.lowerLabel);
        textView = (TextView) convertView.findViewById(R.id.ap_upperlimit);
        textView.setText(row.upperLabel);

        viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.ap_seekbar);
        viewHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);

        final RadioGroup group = (RadioGroup) convertView.findViewById(R.id.toggleGroup);
        // The toggles' check changes go to RadioGroupSelectListener built with this adapter.
        group.setOnCheckedChangeListener( new RadioGroupSelectListener(this));

        // Select button
        int buttonId = R.id.lessthan_button;

        // Only the toggle whose id matches is checked: greaterthan when greaterThan is set,
        // otherwise lessthan. Every child of the group must be a ToggleButton, or the cast fails.
        if ( row.greaterThan == true) buttonId = R.id.greaterthan_button;
        for ( int index = 0; index < group.getChildCount(); index++) {
            ToggleButton button = (ToggleButton) group.getChildAt(index);
            button.setChecked((button.getId() == buttonId));
        }
    }
    else
    if ( items.get(position) instanceof SymptomValue ) {
        convertView = inflater.inflate(R.layout.row_lefttextrighticon, null);

        viewHolder.text = (TextView) convertView.findViewById(R.id.lefttext);

        SymptomValue row = (SymptomValue) items.get(position);

        viewHolder.text.setText(row.name);

        // score is used as the drawable resource for the right icon, with -1 meaning no icon.
        if ( row.score != -1) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.righticon);
            imageView.setImageResource(row.score);
        }

        // Only a filter colour is set, so the tint multiplies over the layout's own background,
        // which must exist.
        filterColor = row.rank;
    }
    else if ( items.get(position) instanceof SwitchRow ) {
        convertView = inflater.inflate(R.layout.row_text_switch, null);
        viewHolder.text = (TextView) convertView.findViewById(R.id.text);

        SwitchRow row = (SwitchRow) items.get(position);

        viewHolder.text.setText(row.text);

        Switch aSwitch = (Switch) convertView.findViewById(R.id.row_switch);
        aSwitch.setChecked(row.checked);
        // The switch's view id is replaced by the row's viewId, so a listener shared by several
        // switches can tell them apart through getId.
        aSwitch.setId(row.viewId);
        // Each switch uses the listener its row model carries, not one of the adapter's listeners.
        aSwitch.setOnCheckedChangeListener(row.listener);
    }
    else if ( items.get(position) instanceof ResearchRow ) {
        convertView = inflater.inflate(R.layout.row_research, null);
        viewHolder.text = (TextView) convertView.findViewById(R.id.research_name);

        ResearchRow row = (ResearchRow) items.get(position);

        viewHolder.text.setText(row.name);

        TextView linkView = (TextView) convertView.findViewById(R.id.research_link);
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        linkView.setClickable(true);
        // The link text is parsed as HTML, and LinkMovementMethod makes its anchors respond to
        // taps.
        linkView.setText(Html.fromHtml(row.link));

        Switch aSwitch = (Switch) convertView.findViewById(R.id.row_switch);
        aSwitch.setChecked(row.checked);
        aSwitch.setId(row.viewId);
        aSwitch.setOnCheckedChangeListener(row.listener);
    }
    else
    if ( this.items.get(position) instanceof ClinicianRow ) {
        convertView = inflater.inflate(R.layout.row_clinician, null);

        ClinicianRow rowData = (ClinicianRow) this.items.get(position);

        TextView nameView = (TextView) convertView.findViewById(R.id.name);
        TextView statusView = (TextView) convertView.findViewById(R.id.status);

        nameView.setText(rowData.name);
        statusView.setText(rowData.status);

        TextView inputText = (TextView) convertView.findViewById(R.id.rit_id);
        // The clinician's id is kept in a hidden text view, the same way IconTextRow rows keep
        // theirs.
        inputText.setText("" + rowData.id);
    }
        }

        // The holder is stored as the tag so a later call that receives this view as convertView
        // gets it back.
        convertView.setTag(viewHolder);

        // A rowColor of 0 means no explicit colour, and decorateRow returns the view unchanged;
        // any other value replaces the background.
        if ( rowColor == 0) {
            convertView = decorateRow(convertView, currentPosition, noHighlight);
        }
        else {
            convertView.setBackgroundColor(rowColor);
        }

        if (filterColor != 0) {
            // The multiply filter tints whatever background the row now has; getBackground must
            // not be null, which holds after setBackgroundColor above.
            convertView.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }

        return convertView;
    }

}
