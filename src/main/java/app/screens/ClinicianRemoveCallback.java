/*
 * Handles the server reply to a clinician removal request by reading its status code and reporting
 * the outcome through the fragment's message dialog. On success it also reloads the clinician
 * list.
 */
package app.screens;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.client.ApiResponseListener;

public class ClinicianRemoveCallback implements ApiResponseListener {
    /**
     * Must be set before a response arrives, because every branch of onResponse calls into it.
     */
    public ClinicianFragment clinicianFragment;

    public ClinicianRemoveCallback() {
        super();
    }

    @Override
    public void onResponse(JSONObject json) {

        // Starts at -1 so that a null reply goes to the error message rather than the success
        // branch.
        int httpCode = -1;
        String redirectUrl = null;

        if(json != null){
            try {
                httpCode = json.getInt("http_statusCode");
                // Both keys are required; a reply with status 200 but no url key throws here and
                // is reported as a failure.
                redirectUrl = json.getString("url");
            } catch (JSONException e) {
                clinicianFragment.showMessageDialog("Clinician invite", "Sorry - something went wrong.\n\nPlease try again later.", "OK");
                return;
            }
        }

        if(httpCode == 200) {
            clinicianFragment.showMessageDialog("Remove Clinician", "The clinician request was removed.", "OK");
            clinicianFragment.loadClinicians();
        }else{
            clinicianFragment.showMessageDialog("Remove Clinician", "Sorry - something went wrong.\n\nPlease check the email address of your clincian and try again later.", "OK");
        }
    }
}
