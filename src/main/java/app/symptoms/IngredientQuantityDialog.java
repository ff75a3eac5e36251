/*
 * Lets the user pick an amount and a serving unit for one ingested item, then reports the choice
 * through a ValuePickListener. setArguments supplies the item, the starting serving and the
 * amount. onCreateView builds whole-number and eighth pickers, chooses a measure system and type,
 * and then calls updateUnitPicker to load the matching serving sizes into the unit picker. The
 * digit and fraction pickers write their sum into the text field. saveQuantity reads that field
 * back, resolves the serving uuid from the percentage serving or the picker position, notifies the
 * listener and closes the dialog. The button listeners share its package-visible fields, such as
 * measureType, measureSystem and isPercentage.
 */
package app.symptoms;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.EncryptedDbAdapter;
import app.account.SessionManager;
import analysis.ServingSizeDao;
import app.model.ServingSize;
import app.model.UserSettings;

import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IngredientQuantityDialog extends DialogFragment implements NumberPicker.OnValueChangeListener {

    private String ingestedUuid;
    /**
     * Amount from the arguments, later overwritten by the parsed text field; zero means nothing
     * has been picked.
     */
    float quantity = 0f;
    /**
     * Serving uuid from the arguments; it seeds initialServing and is replaced by the chosen
     * serving on save.
     */
    private String servingSizeUuid = null;
    String measureType = null;
    String measureSystem = null;
    /**
     * When true, the amount is a percentage and the unit picker is swapped for a fixed percentage
     * label.
     */
    boolean isPercentage = false;

    private View measureButtons;
    private Button measureAButton;
    private Button measureBButton;
    private Button weightButton;
    private Button volumeButton;
    private Button percentageButton;

    private TextView percentageView;
    NumberPicker digitPicker;
    NumberPicker fractionPicker;
    private NumberPicker unitPicker;
    private ServingSizeDao ingredientRepository;
    private ServingSize initialServing = null;
    /**
     * Serving sizes currently listed in the unit picker, in picker order, with the synthetic whole
     * entry at index 0.
     */
    private ArrayList servingSizes;

    /**
     * Measure system names offered by the A and B buttons; index 0 belongs to button A.
     */
    private ArrayList measureUnits;
    private ArrayList ingredientEntries;

    EditText quantityEdit;
    /**
     * Cleared on the first updateUnitPicker call so the starting serving is preselected only once;
     * later reloads start at index 0.
     */
    private boolean needsInitialSelect = true;
    private boolean firstTime = true;
    ImageView helpView = null;

    /**
     * Returns the position of the first serving whose uuid matches, ignoring case. When none
     * matches it returns the list size, so callers must check that the result is below the size
     * before using it.
     */
    private int indexOfUuid(ArrayList list, String uuid) {
        int index=0;
        for ( ServingSize serving : (ArrayList<ServingSize>)list ) {
            if ( serving.uuid.equalsIgnoreCase(uuid) ) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Collects each serving's system once, in order of first appearance; for example, systems
     * metric, imperial, metric give [metric, imperial]. This order decides which system lands on
     * button A.
     */
    private ArrayList distinctMeasures(ArrayList allServings) {
        ArrayList distinctMeasures = new ArrayList<>();
        for ( ServingSize serving : (ArrayList<ServingSize>)allServings ) {
            if ( !distinctMeasures.contains(serving.system) ) {
                distinctMeasures.add(serving.system);
            }
        }
        return distinctMeasures;
    }

    /**
     * The picker value equals the label index, so value 0 ("-") means zero and values 1 to 10 mean
     * themselves.
     */
    private static final String[] digitLabels = new String[] { "-" ,"1","2","3","4","5","6","7","8","9","10" };
    private static final String[] fractionLabels = new String[] { "-", "1/8","1/4","3/8","1/2","5/8","3/4","7/8" };
    /**
     * Parallel to fractionLabels: index i holds i/8, so picker value 3 gives 0.375. onCreateView
     * also searches it for the starting fraction.
     */
    static final Double[] fractionValues = new Double[] { 0.0d, 0.125d, 0.25d, 0.375d, 0.5d, 0.625d, 0.75d, 0.875d };


    final void saveQuantity() {
        // Reads the amount from the text field rather than from the pickers, so a typed value
        // wins. A comma counts as the decimal separator, so "1,5" becomes 1.5; if parsing throws,
        // quantity keeps its earlier value.
        try {
            quantity = Float.parseFloat(quantityEdit.getText().toString().replaceAll(",", "."));
        } catch(Exception ex) { }
        // A zero amount only shows a toast and leaves the dialog open.
        if ( quantity == 0 ) {
            Toast.makeText(getActivity(), "Please select a quantity!", Toast.LENGTH_SHORT).show();
        }
        else {

            if (isPercentage) {
                // A percentage amount maps to the factory base percentage serving; if the lookup
                // finds none, the uuid from the arguments or an earlier save is kept.
                String query = "type='percentage' AND system='none' AND isfactory=1 AND isbase=1";
                ArrayList results = ingredientRepository.findWhere(query);
                if ( results.size() > 0 ) {
                    ServingSize foundServing = (ServingSize) results.get(0);
                    servingSizeUuid = foundServing.uuid;
                }
            }
            else {
                // The picker value indexes servingSizes directly, so value 0 selects the synthetic
                // whole serving.
                int unitIndex = unitPicker.getValue();
                ServingSize serving = (ServingSize)servingSizes.get(unitIndex);
                servingSizeUuid = serving.uuid;
            }
            // The listener must already be set here; the dialog closes only after the listener has
            // been called.
            quantityListener.onValuePicked(ingestedUuid, servingSizeUuid, quantity);
            dismiss();
        }
    }

    /**
     * Refreshes the button highlights and the unit list for the current mode, system and type. It
     * reads all of those fields and every button, so they must be set first.
     */
    final void updateUnitPicker() {

        if ( isPercentage ) {
            unitPicker.setVisibility(View.INVISIBLE);
            percentageView.setVisibility(View.VISIBLE);
            percentageButton.setSelected(true);
            measureBButton.setSelected(false);
            measureAButton.setSelected(false);
            volumeButton.setSelected(false);
            weightButton.setSelected(false);
        }
        else {
            percentageButton.setSelected(false);
            unitPicker.setVisibility(View.VISIBLE);
            percentageView.setVisibility(View.INVISIBLE);
            // Button A is highlighted when measureSystem equals the first system name, otherwise
            // button B is; with a single system the buttons stay hidden and are not touched.
            if (measureUnits.size() > 1) {
                if (measureSystem.equalsIgnoreCase((String) measureUnits.get(0))) {
                    measureAButton.setSelected(true);
                    measureBButton.setSelected(false);
                } else {
                    measureAButton.setSelected(false);
                    measureBButton.setSelected(true);
                }
            }
            // Any type other than weight, including volume, highlights the volume button.
            if (measureType.equalsIgnoreCase("weight")) {
                weightButton.setSelected(true);
                volumeButton.setSelected(false);
            } else {
                weightButton.setSelected(false);
                volumeButton.setSelected(true);
            }
            Configuration config = MySymptomsApplication.getInstance().getResources().getConfiguration();
            String countryCode = config.locale.getCountry();
            // Looks for non-base factory servings of this type and system for the device's
            // country, for example type weight, system metric and country GB. When none match, the
            // next query retries with an empty country code.
            String query = "type='" + measureType + "' AND system='" + measureSystem.toLowerCase() + "' AND isfactory=1 AND isbase=0 AND countrycode='" + countryCode + "'";
            servingSizes = ingredientRepository.findWhere(query);
            if (servingSizes.size() == 0) {
                query = "type='" + measureType + "' AND system='" + measureSystem.toLowerCase() + "' AND isfactory=1 AND isbase=0 AND countrycode=''";
                servingSizes = ingredientRepository.findWhere(query);
            }

            // A fixed whole-item serving is put first on every reload, so index 0 always means
            // whole and the database servings shift up by one.
            ServingSize wholeServing = new ServingSize();
            wholeServing.uuid = "c00351be-741b-4462-b3b4-9333aec2bac0";
            wholeServing.size = 1.0f;
            wholeServing.name = "whole";
            wholeServing.abbreviation = "item";
            servingSizes.add(0, wholeServing);

            String[] sizeLabels = new String[servingSizes.size()];
            int ndx = 0;
            for ( ServingSize serving : (ArrayList<ServingSize>)servingSizes ) {
                sizeLabels[ndx++] = serving.name + " (" + serving.abbreviation + ")";
            }
            // Clearing the old labels first keeps a shorter previous label array from being paired
            // with a larger new range; the new labels are set once max and min match their count.
            unitPicker.setDisplayedValues(null);
            unitPicker.setMaxValue(servingSizes.size()-1);
            unitPicker.setMinValue(0);
            unitPicker.setValue(0);
            unitPicker.setDisplayedValues(sizeLabels);
            unitPicker.setWrapSelectorWheel(false);
            unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Only the first load selects the starting serving. indexOfUuid returns the list size
            // when that serving is absent, which leaves index 0 selected.
            if (needsInitialSelect) {
                needsInitialSelect=false;
                if (initialServing != null) {
                    int index = indexOfUuid(servingSizes, initialServing.uuid);
                    if (index < servingSizes.size()) {
                        unitPicker.setValue(index);
                    }
                }
            }
        }
    }

    /**
     * Stretches the dialog window to the full screen width, while its height follows the content.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    private View.OnClickListener onClickListener = new EmptyClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_ingredient_quantity, container, false);

        getDialog().setTitle("Quantity");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The DAO is created here, so setArguments must have run before the view is built for the
        // starting serving to be found.
        ServingSizeDao db = new ServingSizeDao(EncryptedDbAdapter.getInstance().getDatabase(), SessionManager.createUserRepository());
        ingredientRepository = db;
        if ( servingSizeUuid != null ) {
            initialServing = db.findByUuid(servingSizeUuid);
        }

        TextView tbTitle = (TextView)rootView.findViewById(R.id.tb_title);
        tbTitle.setText("Ingredient Quantity");
        Button saveButton = (Button)rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new HideKeyboardClickListener(this));
        Button exitButton = (Button)rootView.findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new KeyboardHideCloseListener(this));
        digitPicker = (NumberPicker)rootView.findViewById(R.id.digitNumberPicker);
        // Digit values 0 to 10 and fraction values 0 to 7 match the label arrays one to one.
        digitPicker.setMaxValue(10);
        digitPicker.setMinValue(0);
        digitPicker.setDisplayedValues(digitLabels);
        digitPicker.setWrapSelectorWheel(false);
        digitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        fractionPicker = (NumberPicker)rootView.findViewById(R.id.fractionNumberPicker);
        fractionPicker.setMaxValue(7);
        fractionPicker.setMinValue(0);
        fractionPicker.setDisplayedValues(fractionLabels);
        fractionPicker.setWrapSelectorWheel(false);
        fractionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width in density-independent pixels; at 320dp or less the pickers are shrunk to
        // fit.
        float widthDP = displaymetrics.widthPixels / displaymetrics.density;

        if ( widthDP <= 320 ) {
            digitPicker.setScaleX(0.8f);
            digitPicker.setScaleY(0.8f);
            fractionPicker.setScaleY( 0.8f );
            fractionPicker.setScaleX( 0.8f );
        }

        // Splits the starting amount across the pickers; for example, 2.375 gives digit 2 and
        // fraction index 3, since indexOf looks for an exact Double match in fractionValues.
        // Amounts above 10.875 cannot be shown this way, so both pickers start at zero while the
        // text field still shows the amount.
        if ( quantity <= 10.875f ) {
            int whole = (int) quantity;
            double frac = (double) quantity - whole;
            List asList = Arrays.asList(fractionValues);
            int fracNdx = asList.indexOf(frac);
            digitPicker.setValue(whole);
            fractionPicker.setValue((int) fracNdx);
        }
        else {
            digitPicker.setValue(0);
            fractionPicker.setValue(0);
        }
        fractionPicker.setOnValueChangedListener(this);
        digitPicker.setOnValueChangedListener(this);

        percentageView = (TextView)rootView.findViewById(R.id.percentageTextView);
        measureButtons = rootView.findViewById(R.id.measureButtons);
        measureAButton = rootView.findViewById(R.id.measureAButton);
        measureBButton = rootView.findViewById(R.id.measureBButton);

        Configuration config = MySymptomsApplication.getInstance().getResources().getConfiguration();
        String countryCode = config.locale.getCountry();
        // All non-base factory servings for the device's country decide which measure systems are
        // offered.
        String query = "isfactory=1 AND isbase=0 AND countrycode='" + countryCode + "'";
        ingredientEntries = ingredientRepository.findWhere(query);
        measureUnits = distinctMeasures(ingredientEntries);
        // With two or more systems, the first two become buttons A and B with a capital first
        // letter, so metric shows as Metric. A whole starting serving, or one whose system is
        // none, falls back to the first system.
        if ( measureUnits.size() > 1 ) {
            String unitA = (String) measureUnits.get(0);
            String unitB = (String) measureUnits.get(1);
            String systemA = unitA.substring(0, 1).toUpperCase() + unitA.substring(1);
            String systemB = unitB.substring(0, 1).toUpperCase() + unitB.substring(1);
            measureAButton.setText(systemA);
            measureBButton.setText(systemB);
            if (initialServing != null ) {
                if (initialServing.name.equalsIgnoreCase("whole") ) {
                    measureSystem = (String) measureUnits.get(0);
                }
                else {
                    measureSystem = initialServing.system;
                }
                if ( measureSystem.equalsIgnoreCase("none")) measureSystem = (String) measureUnits.get(0);
            } else
                measureSystem = (String) measureUnits.get(0);
        }
        else if ( measureUnits.size() == 1 ) {
            // A single system hides the selector and is used as the only system.
            measureButtons.setVisibility(View.GONE);
            measureAButton.setVisibility(View.GONE);
            measureBButton.setVisibility(View.GONE);
            measureSystem = (String) measureUnits.get(0);
        }
        else {
            // No servings for this country: offer imperial and metric with metric as the default,
            // unless the starting serving names a real system.
            measureUnits = new ArrayList<>();
            measureUnits.add("imperial");
            measureUnits.add("metric");
            measureAButton.setText("Imperial");
            measureBButton.setText("Metric");
            measureSystem = "metric";
            if (initialServing != null && !initialServing.name.equalsIgnoreCase("whole") ) {
                measureSystem = initialServing.system;
                if ( measureSystem.equalsIgnoreCase("none")) measureSystem = "metric";
            }
        }
        measureAButton.setOnClickListener(new ButtonClickListener2(this));
        measureBButton.setOnClickListener(new SelectionClickListener(this));

        weightButton = rootView.findViewById(R.id.weightButton);
        volumeButton = rootView.findViewById(R.id.volumeButton);
        // The starting type comes from the starting serving; a whole serving, or no serving at
        // all, defaults to weight.
        if (initialServing != null) {
            if (initialServing.name.equalsIgnoreCase("whole")) {
                measureType = "weight";
            } else {
                String servingType = initialServing.type;
                measureType = servingType;
            }
        }
        else {
            measureType = "weight";
        }
        // A percentage serving turns on percentage mode and keeps weight as the type shown if the
        // user leaves that mode.
        if (measureType.equalsIgnoreCase("percentage") ) {
            isPercentage = true;
            measureType = "weight";
        }
        weightButton.setOnClickListener(new WeightOptionClickListener(this));
        volumeButton.setOnClickListener(new VolumeOptionClickListener(this));

        percentageButton = rootView.findViewById(R.id.percentageButton);
        percentageButton.setOnClickListener(new EnableOptionClickListener(this));
        EditText ingredientQuantityEdit = (EditText)rootView.findViewById(R.id.qtyEditText);
        quantityEdit = ingredientQuantityEdit;
        // Shows the starting amount with up to three decimals, so 2.0 shows as 2 and 1.25 as 1.25;
        // zero leaves the field empty.
        if ( quantity > 0 ) {
            final DecimalFormat df = new DecimalFormat("#.###");
            String formattedVal = df.format(quantity);
            quantityEdit.setText(formattedVal);
        }
        ingredientQuantityEdit.addTextChangedListener(new ValueTextWatcher(this, quantityEdit));
        ingredientQuantityEdit.setOnClickListener(new CursorVisibleClickListener(this, ingredientQuantityEdit));
        ingredientQuantityEdit.setOnEditorActionListener(new EditorActionListener(this, ingredientQuantityEdit));
        ingredientQuantityEdit.setCursorVisible(false);

        helpView = (ImageView)rootView.findViewById(R.id.help_view);
        helpView.setVisibility(View.GONE);
        helpView.setOnClickListener(new HideFooterClickListener(this));
        // The help image is shown once per user. The firstTime flag in the user's JSON attributes
        // is read, and when it is true it is cleared and the updated settings are stored through
        // SessionManager. A missing key throws JSONException, which leaves the help hidden and
        // saves nothing.
        try {
            JSONObject userAttribs = new JSONObject(SessionManager.getInstance().getCurrentUser().userAttribs);
            JSONObject firstTimeJson = userAttribs.getJSONObject("firstTime");
            firstTime = firstTimeJson.getBoolean("firstTime_IngredientQuantityDialog");
            if ( firstTime ) {
                helpView.setVisibility(View.VISIBLE);
                firstTimeJson.put("firstTime_IngredientQuantityDialog", false);
                userAttribs.put("firstTime", firstTimeJson);
                UserSettings userSettings = SessionManager.getInstance().getCurrentUser();
                userSettings.userAttribs = userAttribs.toString();
                SessionManager.getInstance().setCurrentUser(userSettings);
            }

        } catch (JSONException ex) {
            // No code needed
        }

        // The unit picker is looked up last and filled only after measureSystem, measureType,
        // isPercentage and every button are ready, since updateUnitPicker reads all of them.
        unitPicker = (NumberPicker)rootView.findViewById(R.id.unitNumberPicker);
        if ( widthDP <= 320 ) {
            unitPicker.setScaleX(0.7f);
            unitPicker.setScaleY(0.7f);
        }
        updateUnitPicker();

        return rootView;
    }

    /**
     * Receives the ingested uuid, the serving uuid and the amount on save; it must be set before
     * the user saves, since saveQuantity calls it directly.
     */
    private ValuePickListener quantityListener;

    public void setQuantityListener( ValuePickListener listener ) {
        quantityListener = listener;
    }

    /**
     * Reads ingestedUUID, servingSizeUUID and quantity as soon as the arguments arrive; a missing
     * quantity reads as 0.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        ingestedUuid = args.getString("ingestedUUID");
        servingSizeUuid = args.getString("servingSizeUUID");
        quantity = args.getFloat("quantity");
    }

    /**
     * When set, the next picker callback only clears the flag and returns. Each handled change
     * sets the flag again, so the callback right after it is skipped. The flag is package-visible,
     * so other classes here can set it too.
     */
    Boolean ignoreChange = false;
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if ( ignoreChange ) {
            ignoreChange = false;
            return;
        }
        ignoreChange=true;

        // Sums the whole number and the eighth; for example, digit 2 and fraction index 4 give
        // 2.5, written as "2.5". A total of zero empties the field.
        float digits = digitPicker.getValue();
        int fractNdx = fractionPicker.getValue();
        double quantityVal = (double)digits + fractionValues[fractNdx];
        if ( quantityVal > 0 ) {
            final DecimalFormat df = new DecimalFormat("#.###");
            String formattedVal = df.format(quantityVal);
            quantityEdit.setText(formattedVal);
        }
        else {
            quantityEdit.setText(null);
        }
    }

    /**
     * The dialog is dismissed whenever the host pauses, so it is closed rather than kept when the
     * user leaves the screen.
     */
    @Override
    public void onPause() {
        dismiss();
        super.onPause();
    }
}
