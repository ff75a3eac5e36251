/*
 * Screen where the user writes a comment about one item and sends it as a report. newInstance
 * stores the item's id and name. onCreateView shows the name and wires the send button with this
 * fragment. sendReport builds a small JSON body, queues a POST on the application's reminder
 * store, hides the keyboard and shows a thank-you dialog that gets this fragment as its
 * ScreenCallbacks listener. onResume sets the action bar's title and up arrow.
 */
package app.screens2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import org.json.JSONObject;

import app.barcode2.MessageDialogFragment;
import app.cloud.client.ApiRequest;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;

public class ReportItemFragment extends Fragment
        implements ScreenCallbacks {
    private View rootView;
    private EditText commentInput;

    /**
     * Id goes into the report and name is shown on screen; both are set only by newInstance.
     */
    private String itemId;
    private String itemName;


    public static final ReportItemFragment newInstance(String id, String name) {
        ReportItemFragment fragment = new ReportItemFragment();

        fragment.itemId = id;
        fragment.itemName = name;

        return fragment;
    }

    void sendReport() {
        // Surrounding whitespace is trimmed, so a comment of only spaces is sent as an empty
        // string.
        String body = commentInput.getText().toString().trim();
        // JSONObject.quote adds the outer quotes and escapes quotes and backslashes, so the
        // comment He said "hi" is sent as "He said \"hi\"" and the body stays valid JSON.
        String msg = "{\"item\":" + JSONObject.quote(itemId) + ",\"comment\":" + JSONObject.quote(body) + "}";

        ApiRequest apiRequest = new ApiRequest(RequestType.REPORT_ITEM, MySymptomsApplication.baseUrl,"/public/reporteditem/", HttpMethod.POST, null, true);
        // The request is queued on the reminder store with the body, not sent directly from here.
        MySymptomsApplication.getInstance().reminderStore.enqueue(apiRequest, msg, null);

        // Close keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the comment field's window token before the dialog
        // appears over the screen.
        inputManager.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Show Dialog
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance();
        // The dialog reports back through this fragment's ScreenCallbacks methods.
        dialogFragment.listener = this;
        dialogFragment.title = "Thank you for reporting this item.";
        dialogFragment.positiveText = "OK";
        dialogFragment.show(getFragmentManager(), "");
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs, which clears the host's menu items while this
        // screen is shown.
        setHasOptionsMenu(true);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.screen_report_item, container, false);

        TextView itemNameField = (TextView) rootView.findViewById(R.id.itemname);
        itemNameField.setText("Item: " + this.itemName);

        commentInput = (EditText) rootView.findViewById(R.id.edittext);

        Button reportButton = (Button) rootView.findViewById(R.id.sendreport);
        reportButton.setOnClickListener(new OpenEditorOnClick(this));

        return rootView;
    }


    public void navigateBack() {
        MySymptomsActivity activity = (MySymptomsActivity) this.getActivity();
        // The host activity is cast to the app's activity class, so this fragment must be shown
        // inside it.
        activity.handleBack();
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onResume() {
        super.onResume();


        MySymptomsActivity activity = (MySymptomsActivity) this.getActivity();
        // Set on every resume, so the up arrow and title come back when the user returns to this
        // screen.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppCompatActivity acta = (AppCompatActivity) this.getActivity();
        String tabtitle = "Report Item";
        acta.getSupportActionBar().setTitle(tabtitle);

    }
}
