/*
 * List adapter for a multiple-choice question: tapping a label option toggles it, and a free-text
 * "other" row keeps its typed text in otherText. Checked state is kept in a SparseBooleanArray
 * keyed by position, which CheckToggleListener and OptionCheckedListener also write. Each redraw
 * picks a highlighted or plain border from that array. getSelectedValues gathers the checked
 * labels and adds "Other: " with the typed text.
 */
package app.diary.ui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;

import model.CodeLabelPair;
import model.CodeLabelRecord;

public class OptionAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList items;
    Context context;
    /**
     * Text of the other row, set through setOtherText; empty means nothing has been typed.
     */
    private String otherText = "";

    /**
     * Writes checkbox changes into checkedItems using the position stored as each button's tag.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new OptionCheckedListener(this);

    /**
     * Positions that were never set read as false.
     */
    SparseBooleanArray checkedItems;


    public OptionAdapter(Context context, ArrayList items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.checkedItems = new SparseBooleanArray();
        this.items = new ArrayList();
        this.items = items;
    }

    /**
     * The loop skips the last list entry, and any other text is added separately whenever it is
     * non-empty, whatever its checked flag; with three labels and an other row the size is 4, so
     * positions 0 to 2 are checked.
     */
    public ArrayList getSelectedValues() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < items.size() - 1; i++) {
            if (checkedItems.get(i)) {
                result.add(((CodeLabelPair) items.get(i)).label);
            }
        }
        if (otherText.length() > 0) {
            result.add("Other: " + otherText);
        }
        return result;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A fresh row is inflated on each call for both known types; for any other type the
        // recycled view is used as it is.
        if (items.get(position) instanceof CodeLabelPair) {
            view = inflater.inflate(R.layout.row_option, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(((CodeLabelPair) items.get(position)).label);
        } else if (items.get(position) instanceof CodeLabelRecord) {
            view = inflater.inflate(R.layout.row_other, null);
            EditText otherEditText = (EditText) view.findViewById(R.id.otherEditText);
            CodeLabelRecord rec = (CodeLabelRecord) items.get(position);
            otherEditText.setText(otherText);
            // Each redraw adds a new text watcher, built with this adapter, to the freshly
            // inflated field.
            otherEditText.addTextChangedListener(new ItemListFragment(OptionAdapter.this));
            // Pressing Done checks the other row when text has been typed and unchecks it when the
            // text is empty.
            otherEditText.setOnEditorActionListener((v, actionId, e) ->
                    onOtherEditorAction(position, v, actionId, e)
            );
        }
        // The border shows the checked state, so every change to checkedItems needs
        // notifyDataSetChanged before the border updates.
        if (checkedItems.get(position)) {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable
                    .border_rectangle_highlighted));
        } else {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable
                    .border_rectangle));
        }
        // Tapping anywhere on a row toggles its flag, and this includes the other row.
        view.setOnClickListener(new CheckToggleListener(this, position));
        return view;
    }

    private boolean onOtherEditorAction(int position, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v.clearFocus();
            checkedItems.put(position, (otherText.length() > 0));
            notifyDataSetChanged();
        }
        // Returning false leaves the action unconsumed, so the default Done handling still runs.
        return false;
    }

    final void setOtherText(String otherText) {
        this.otherText = otherText;
    }

}
