/*
 * Dialog for recording how much of an ingested item was taken: a quantity typed as text or set on
 * a whole-number and eighths picker pair, plus a serving size picked from a list or typed as free
 * text. Arguments supply the item uuid, the current serving size uuid and the quantity, and
 * setAppContext and setCallback must be called before the dialog is shown and saved. The list
 * merges an "Add" row and a default "whole" size with the item's stored sizes. Typed sizes are
 * parsed, matched to existing rows or linked to a known unit, inserted, and may be queued for
 * upload. Saving validates, reports to the callback and dismisses.
 */
package app.symptoms;

import android.app.Dialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.IngestedItemDao;
import analysis.ServingSizeDao;
import app.cloud.client.ApiRequest;
import app.cloud.client.HttpMethod;
import app.cloud.client.OnlineSearchListener;
import app.cloud.client.OnlineSearcher;
import app.cloud.client.RequestType;
import app.diary.ui.ServingSizeAdapter;
import app.model.CloudStatus;
import app.model.FoodItem;
import app.model.ServingSize;
import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import report.ItemParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuantityDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener, OnlineSearchListener {
    /**
     * Digit picker labels indexed by picker value: value 0 shows "-" for zero, values 1 to 10 show
     * themselves.
     */
    private static final String[] digitLabels = {"-", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Fraction picker labels in eighths; position i here matches fractionValues[i].
     */
    private static final String[] fractionLabels = {"-", "1/8", "1/4", "3/8", "1/2", "5/8", "3/4", "7/8"};
    /**
     * Numeric value of each fraction picker position, boxed so Arrays.asList(...).indexOf can map
     * a remainder back to a position; the lookup uses exact Double equality, so only exact eighths
     * such as 0.375 are found.
     */
    static final Double[] fractionValues = {new Double(0.0d), new Double(0.125d), new Double(0.25d), new Double(0.375d), new Double(0.5d), new Double(0.625d), new Double(0.75d), new Double(0.875d)};
    /**
     * Free-text serving size field; hidden until showInputField runs and hidden again by
     * commitSizeInput.
     */
    private EditText sizeInput;
    private EditText quantityInput;
    private ServingSize selectedItem;
    private Context appContext;
    private OnlineSearcher syncClient;
    private ValuePickListener callback;
    private ArrayList items = new ArrayList();
    private ServingSizeDao dataStore;
    NumberPicker digitPicker;
    NumberPicker fractionPicker;
    EditText quantityText;
    /**
     * Live quantity: set from the arguments, updated by QuantityTextWatcher on every edit and
     * reparsed in saveQuantity.
     */
    float quantity = 0F;
    ListView sizeList;
    ServingSizeAdapter sizeAdapter;
    /**
     * Uuid of the selected serving size; onCreateView defaults a null value to the built-in
     * "whole" size, and a typed size replaces it with the new or matched row.
     */
    String servingSizeUuid = null;
    String ingestedUuid;
    private boolean showHelp = true;
    ImageView helpView = null;
    /**
     * Quantity from the arguments; lets saveQuantity accept a zero quantity when the dialog was
     * opened with a non-zero one.
     */
    private float initialQuantity = 0F;
    /**
     * Re-entry guard shared with QuantityTextWatcher so a picker change that rewrites the text is
     * not pushed back into the pickers.
     */
    Boolean suppressChange = Boolean.FALSE;

    private View.OnClickListener rowClickListener = new NoOpClickListener(this);

    /**
     * Reveals the size field with an example hint, focuses it and requests the keyboard with flag
     * 1 (SHOW_IMPLICIT), then refreshes the list.
     */
    final void showInputField() {
        sizeInput.setVisibility(View.VISIBLE);
        sizeInput.setHint("ex. 1 oz");
        sizeInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(sizeInput, 1);
        reloadServingList();
    }

    /**
     * Turns typed text such as "2.5 cups" into a serving-size row for this item and selects it. A
     * leading number becomes the size, default 1, and the rest the name; text with no name, such
     * as "3", is ignored. An identical row is reused; otherwise the first word is looked up as a
     * known unit that the new row links to.
     */
    private void addServingFromText(String item) {
        float size = -1f;
        String name = null;
        item = item.trim();
        // Accepts a decimal comma: "1,5 oz" becomes "1.5 oz", giving size 1.5 and name "oz".
        item = item.replaceAll(",", ".");
        // Both groups are optional, so the pattern can match empty text at the start; for "cups"
        // the match is empty, size stays -1 and the name is "cups".
        Pattern pattern = Pattern.compile("(\\d+)?(\\.\\d+)?");  // the pattern to search for
        Matcher m = pattern.matcher(item);
        if(m.find()){
            if(m.group().length() > 0)
                size = Float.valueOf(m.group());
            name = item.substring(m.end()).trim();

        }
        else
            name = item;

        // -1 means no number was typed; such a size counts as one unit.
        if(size == -1f)
            size = 1f;

        if(name.length() < 1)
            return;

        // quotes are doubled so the text can sit inside SQL string literals
        String nameSql = name.replace("'", "''");
        String ingestedSql = String.valueOf(ingestedUuid).replace("'", "''");
        // Example for "2 oz": size=2.0 AND name='oz' AND ingesteduuid set to the item's uuid, so
        // only an exact repeat for this item is reused.
        String filter = "size=" +size + " AND name='" + nameSql + "' AND ingesteduuid='" + ingestedSql + "'";
        // An identical row already exists for this item; select it and stop.
        ArrayList viewItems = dataStore.findWhere(filter);
        if(viewItems.size() > 0) {
            servingSizeUuid = ((ServingSize) viewItems.get(0)).uuid;
            return;
        }

        String country = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        String language = MySymptomsApplication.getInstance().getResources().getConfiguration().locale.getLanguage();
        ServingSize inserted = null;
        String insertedBase = null;
        String units = "user", system = "user";
        // The first word names the unit, e.g. "cups of rice" gives "cups".
        String[] words = name.split("\\s");
        String word1 = null;
        if(words.length > 0) {
            word1 = words[0];
        }
        char lastLetter = word1.charAt(word1.length()-1);
        // Plural guard: "cups" is looked up as "cup".
        if(lastLetter == 's' || lastLetter == 'S') {
            word1 = word1.substring(0, word1.length() - 1);
        }
        if(word1 != null){
            String wordSql = word1.replace("'", "''");

            // Lookup order, first hit wins: built-in unit for the device country, built-in unit
            // with empty country, then a user-defined unit for the country; name or abbreviation
            // may match, and only non-base rows count.
            filter = "(name='" + wordSql + "' OR abbreviation='" + wordSql + "') AND isfactory=1 AND isbase=0 AND countrycode='" + country + "'";
            viewItems = dataStore.findWhere(filter);
            if (viewItems.size() > 0) {
               inserted = (ServingSize) viewItems.get(0);
            }
            else {
                filter = "(name='" + wordSql + "' OR abbreviation='" + wordSql + "') AND isfactory=1 AND isbase=0 AND countrycode=''";
                viewItems = dataStore.findWhere(filter);
                if (viewItems.size() > 0) {
                    inserted = (ServingSize) viewItems.get(0);
                }
                else {
                    filter = "(name='" + wordSql + "' OR abbreviation='" + wordSql + "') AND isfactory=0 AND isbase=0 AND countrycode='" + country + "'";
                    viewItems = dataStore.findWhere(filter);
                    if (viewItems.size() > 0) {
                        inserted = (ServingSize) viewItems.get(0);
                    }
                    else
                    {
                        // No known unit matched: this default object is never inserted; only its
                        // uuid, type and system are read below.
                        inserted = new ServingSize(-1, null, new Date(), 0, false, "user", "user", 1f, null, null, false, true, 1f, null, null, country, language, SessionManager.getInstance().getCurrentUser().uuid);
                    }

                }
            }
            // The matched row becomes the parent of the new size, and its type and system are
            // inherited.
            insertedBase = inserted.uuid;
            units = inserted.type;
            system = inserted.system;
        }
        String uuid = UUID.randomUUID().toString();
        boolean isBase = false;
        // With no parent uuid the new row is itself marked as a base size.
        if(insertedBase == null)
        {
            isBase = true;
        }
        // The new row gets a random uuid and is tied to this item through ingestedUuid and to the
        // current user.
        inserted = new ServingSize(-1, uuid, new Date(), 0, false, units, system, size, name, null, false, isBase, 1f, insertedBase, ingestedUuid, country, language, SessionManager.getInstance().getCurrentUser().uuid);
        dataStore.insert(inserted);

        //user has always_share == true, so push this to cloud
        if(SessionManager.getInstance().getCurrentUser().alwaysShare){
            FoodItem ingested = new IngestedItemDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository()).findByUuid(ingestedUuid);

            //if the ingested item was already sent to the cloud, add the new entity to the cloud now
            if(ingested.cloudStatus == CloudStatus.SENT.ordinal() || ingested.cloudStatus == CloudStatus.INCLOUD.ordinal())
            {
                // The POST to /public/servingsize/ is queued on reminderStore with the row
                // serialized by toJson(false), not sent inline.
                ApiRequest apiRequest = new ApiRequest(RequestType.CREATE_ITEM, MySymptomsApplication.baseUrl,
                        "/public/servingsize/", HttpMethod.POST, null, true);
                String json = inserted.toJson(false).toString();
                MySymptomsApplication.getInstance().reminderStore.enqueue(apiRequest, json, null);
            }
        }

        // Selecting the new row lets reloadServingList check it.
        servingSizeUuid = inserted.uuid;

    }

    /**
     * Commits any typed size first so it can be the chosen serving, reparses the quantity text,
     * validates, then reports to the callback and dismisses. Text that does not parse as a number
     * leaves the last quantity set by QuantityTextWatcher in place.
     */
    final void saveQuantity() {
        if(sizeInput.length() > 0){
            commitSizeInput();
        }

        try {
            this.quantity = Float.parseFloat(quantityInput.getText().toString().replaceAll(",", "."));

        } catch(Exception e) {

        }

        // Checks run in order; each failure shows a toast and keeps the dialog open.
        if (servingSizeUuid == null  && quantity == 0)
        {
            Toast.makeText(getActivity(), "Please select a serving size and quantity!", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(servingSizeUuid == null)
        {
            Toast.makeText(getActivity(), "Please select a serving size!", Toast.LENGTH_SHORT).show();
            return;
        }
        else if(quantity == 0 && initialQuantity == 0)
        {
            Toast.makeText(getActivity(), "Please set a quantity!", Toast.LENGTH_SHORT).show();
            return;
        }


        // callback must already be set through setCallback.
        callback.onValuePicked(ingestedUuid, servingSizeUuid, quantity);
        dismiss();
    }

    /**
     * Saves the typed size, then hides and clears the field, hides the keyboard with flag 2
     * (HIDE_NOT_ALWAYS) and reloads the list so the new row shows as checked.
     */
    final void commitSizeInput()
    {
        addServingFromText(sizeInput.getText().toString());
        sizeInput.setVisibility(View.GONE);
        sizeInput.setText("");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sizeInput.getWindowToken(), 2);
        reloadServingList();
    }

    /**
     * Rebuilds the list from this item's stored sizes, ordered by name, behind two fixed rows,
     * reusing one adapter, then checks and scrolls to the row whose uuid is selected.
     */
    private void reloadServingList() {
        String query = "select _id, uuid, size, name from servingsize where ingesteduuid = ? order by name";
        String[] from = {"_id", "uuid", "size", "name"};
        int[] to = { R.id.id, R.id.uuid, R.id.size, R.id.measure};
        // String.valueOf turns a null ingestedUuid into the text "null", which is then bound as
        // the query parameter.
        Cursor c = EncryptedDbAdapter.getInstance().getDatabase().rawQuery(query, new String[] { String.valueOf(ingestedUuid) });

        // the "Add" row and the default "whole" size come before the stored sizes
        MatrixCursor extras = new MatrixCursor(new String[] { "_id" ,"uuid" , "size", "name" });
        extras.addRow(new Object[] { Integer.valueOf(-99), "Add", "", "" });
        // This fixed uuid is the same default that onCreateView gives servingSizeUuid, so a dialog
        // opened with no size shows "whole" checked at position 1.
        extras.addRow(new Object[] { Integer.valueOf(-1), "c00351be-741b-4462-b3b4-9333aec2bac0", "1", "whole"} );
        MergeCursor everything = new MergeCursor(new android.database.Cursor[] { extras, c });
        // The adapter is created only on the first load; later loads swap in the new cursor and
        // update the highlighted uuid.
        if(sizeAdapter == null) {
            sizeAdapter = new ServingSizeAdapter(getActivity(), rowClickListener, R.layout.row_servingmeta, everything, from, to, servingSizeUuid);
            sizeList.setAdapter(sizeAdapter);
        }
        else
        {
            sizeAdapter.changeCursor(everything);
            sizeAdapter.setUuidFilter(servingSizeUuid);
            sizeAdapter.notifyDataSetChanged();
        }
        //get the position to be checked
        int position = 1;

        int uuidColIndex = everything.getColumnIndex("uuid");
        int nameColIndex = everything.getColumnIndex("name");


        // Row 0, the "Add" row, is skipped: comparison starts at row 1 with position 1, so
        // position ends as the matching row's index. Example: "whole" matches at 1; the second
        // stored size sits at 3.
        everything.moveToFirst();
        while(everything.moveToNext())
        {
            String single = everything.getString(uuidColIndex);

            // Case-insensitive; a null servingSizeUuid matches nothing.
            if(single.equalsIgnoreCase(servingSizeUuid))
            {
                break;
            }
            position += 1;
        }

        sizeList.setItemChecked(position,true);
        sizeList.setSelection(position);
        sizeList.clearFocus();
        // SetSpinnerPositionTask gets the same position and runs later on the UI thread, after
        // this method returns.
        sizeList.post(new SetSpinnerPositionTask(this, position));

    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null)
        {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, height fitted to the
            // content.
            dialog.getWindow().setLayout(-1, -2);
        }
    }

    /**
     * Handles a search reply: each entry of server_response.servingSizes is stored through
     * ItemParser.parseItem, then the list is reloaded. A malformed reply or a parse failure is
     * printed and ends the loop, but the reload still runs, so rows stored before the failure
     * appear.
     */
    @Override
    public void onServerResponse(Object data, RequestType type)
    {
        JSONObject response = (JSONObject) data;
        JSONObject content = null;
        try {
            content = response.getJSONObject("server_response");


        JSONArray items = content.getJSONArray("servingSizes");

        ItemParser parser = new ItemParser(EncryptedDbAdapter.getInstance().getDatabase());
        for(int i = 0; i < items.length(); i++)
        {
            JSONObject object = items.getJSONObject(i);
            parser.parseItem(object, 0);

        }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadServingList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the dialog and wires the pickers and quantity text to mirror each other; the
        // arguments must already be attached.
        View layout = inflater.inflate(R.layout.dialog_quantity, container, false);

        getDialog().setTitle("Quantity");
        // Feature 1 is Window.FEATURE_NO_TITLE.
        getDialog().getWindow().requestFeature(1);

        // appContext must already be set through setAppContext; search replies come back to
        // onServerResponse.
        syncClient = new OnlineSearcher(appContext, this);

        ((Button) layout.findViewById(R.id.saveButton)).setOnClickListener(new ActionClickListener2(this));
        ((Button) layout.findViewById(R.id.exitButton)).setOnClickListener(new DismissClickListener3(this));

        ((Button) layout.findViewById(R.id.report_button)).setOnClickListener(new ServingClickListener(this));

        digitPicker = (NumberPicker) layout.findViewById(R.id.digitNumberPicker);
        // Values 0 to 10 map onto digitLabels; with wrapping off, 10 does not roll over to 0.
        digitPicker.setMaxValue(10);
        digitPicker.setMinValue(0);
        digitPicker.setDisplayedValues(digitLabels);
        digitPicker.setWrapSelectorWheel(false);
        digitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        fractionPicker = (NumberPicker) layout.findViewById(R.id.fractionNumberPicker);
        // Values 0 to 7 index both fractionLabels and fractionValues.
        fractionPicker.setMaxValue(7);
        fractionPicker.setMinValue(0);
        fractionPicker.setDisplayedValues(fractionLabels);
        fractionPicker.setWrapSelectorWheel(false);
        fractionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // widthPixels / density is the width in dp; e.g. 720 px at density 2.25 is 320 dp, which
        // counts as narrow.
        float density = metrics.density;
        //shrink the pickers on narrow screens
        if(metrics.widthPixels/density <= 320f)
        {
            digitPicker.setScaleX(0.8f);
            digitPicker.setScaleY(0.8f);
            fractionPicker.setScaleY(0.8f);
            fractionPicker.setScaleX(0.8f);
        }
        sizeInput = (EditText) layout.findViewById(R.id.sizeEdittext);
        sizeInput.setVisibility(View.GONE);
        sizeInput.setOnEditorActionListener(new DoneEditorListener(this));

        // 10.875 is the largest value the pickers can show, 10 and 7/8. Example: 2.5 gives whole 2
        // and remainder 0.5, index 4 ("1/2"); a remainder that is not an exact eighth, as in 2.3,
        // gives index -1.
        if(quantity <= 10.875F)
        {
            int whole = (int)quantity;
            double whole_val = (double)whole;
            int fraction_val = Arrays.asList(fractionValues).indexOf(quantity - whole_val);
            digitPicker.setValue(whole);
            fractionPicker.setValue(fraction_val);
        }
        else
        {
            digitPicker.setValue(0);
            fractionPicker.setValue(0);
        }
        fractionPicker.setOnValueChangedListener(this);
        digitPicker.setOnValueChangedListener(this);

        sizeList = (ListView) layout.findViewById(R.id.sizeListView);
        sizeList.setOnItemClickListener(new ItemSelectListener(this));

        quantityInput = (EditText) layout.findViewById(R.id.qtyEditText);

        // quantityText is the same field under the package-visible name that the helper listeners
        // use.
        quantityText = quantityInput;
        if(quantity > 0){
            // "#.###" prints up to three decimals without trailing zeros: 2.5 shows as "2.5",
            // 0.125 as "0.125", 3.0 as "3".
            DecimalFormat decimalFormat = new DecimalFormat("#.###");
            String formatted = decimalFormat.format(quantity);
            quantityText.setText(formatted);
        }
        // The watcher is attached after the initial text is set, so that text does not move the
        // pickers or reset quantity through it.
        quantityText.addTextChangedListener(new QuantityTextWatcher(this));
        quantityText.setOnClickListener(new ShowCursorClickListener(this));
        quantityText.setOnEditorActionListener(new HideCursorEditorListener(this));
        quantityText.setCursorVisible(false);

        // Defaults to the fixed "whole" size that reloadServingList adds as row 1.
        if(servingSizeUuid == null)
            servingSizeUuid = "c00351be-741b-4462-b3b4-9333aec2bac0";

        ServingSizeDao servingSizeDao = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        selectedItem = servingSizeDao.findByUuid(servingSizeUuid);
        servingSizeDao.findWhere("ingesteduuid='" + String.valueOf(ingestedUuid).replace("'", "''") + "'");

        //the help overlay is shown only the first time the quantity dialog is opened
        helpView = (ImageView) layout.findViewById(R.id.help_view);
        helpView.setVisibility(View.GONE);
        helpView.setOnClickListener(new HideViewClickListener2(this));

        // If userAttribs lacks the firstTime object or its key, the JSONException is swallowed and
        // the overlay stays hidden; otherwise the flag is cleared and saved through setCurrentUser
        // as soon as the overlay is shown.
        try {

            JSONObject attribs = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject firstTimeSeen = attribs.getJSONObject("firstTime");
            showHelp = firstTimeSeen.getBoolean("firstTime_QuantityDialog");
            if (showHelp) {
                helpView.setVisibility(View.VISIBLE);
                firstTimeSeen.put("firstTime_QuantityDialog", false);
                attribs.put("firstTime", firstTimeSeen);
                UserSettings saved = SessionManager.getInstance().getCurrentUser();
                saved.userAttribs = attribs.toString();
                SessionManager.getInstance().setCurrentUser(saved);
            }
        }  catch (JSONException e) {}

        // dataStore must exist before addServingFromText runs, which can only happen once the view
        // is built.
        dataStore = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        reloadServingList();

        return layout;
    }



    /**
     * Reads the arguments as soon as they are attached: ingestedUUID, servingSizeUUID and
     * quantity, which is 0 when absent; the bundle must not be null.
     */
    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);

        ingestedUuid = savedInstanceState.getString("ingestedUUID");
        servingSizeUuid = savedInstanceState.getString("servingSizeUUID");
        this.quantity = savedInstanceState.getFloat("quantity");
        initialQuantity = quantity;

    }

    /**
     * Either picker moving rewrites the quantity text as whole plus fraction, e.g. 3 and "1/4"
     * give "3.25"; zero on both clears the text. suppressChange is set first so
     * QuantityTextWatcher, called by setText, clears it and does not push the value back into the
     * pickers. If the flag is already set on entry it is only cleared.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        if(this.suppressChange.booleanValue()){
            this.suppressChange = Boolean.FALSE;
        }else {
            this.suppressChange = Boolean.TRUE;
            int wholePart = digitPicker.getValue();
            int fractionIndex = fractionPicker.getValue();
            double val = (double) wholePart + QuantityDialogFragment.fractionValues[fractionIndex];
            if (val > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("#.###");
                String formatted = decimalFormat.format(val);
                quantityText.setText(formatted);
            } else {
                quantityText.setText(null);
            }
        }
    }

    /**
     * Receives the item uuid, serving size uuid and quantity from saveQuantity.
     */
    public void setCallback(ValuePickListener listener)
    {
        callback = listener;
    }

    /**
     * Context handed to OnlineSearcher in onCreateView.
     */
    public void setAppContext(Context c)
    {
        appContext = c;
    }

    @Override
    public void onDestroyView()
    {
        // Detaches the merged cursor from the adapter before the views go away.
        if(sizeAdapter != null)
            sizeAdapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        // Pausing closes the dialog, so unsaved input is dropped whenever the fragment pauses.
        dismiss();
        super.onPause();
    }
}
