/*
 * Handles a password change or reset response for the fragment. A 200 status for a change-password
 * request applies the new password and confirms it, and a 200 for any other request type does
 * nothing. Any other status reports and shows the server's message. Any exception, such as a
 * missing key or a non-string message, falls through to a generic error dialog carrying the
 * exception text.
 */
package app.screens;

import com.teldanex.mysymptoms.MySymptomsApplication;

import org.json.JSONObject;

import app.ui.dialogs.DialogUtils;
import app.cloud.client.RequestType;

class PasswordChangeTask implements Runnable {
    final PasswordChangeFragment fragment;
    final JSONObject response;

    PasswordChangeTask(PasswordChangeFragment passwordChangeFragment, JSONObject jSONObject) {
        this.fragment = passwordChangeFragment;
        this.response = jSONObject;
    }

    @Override
    public void run() {
        try {
            if (this.response.getInt("http_statusCode") == 200) {
                RequestType rt = this.fragment.request.requestType;
                if (rt == RequestType.SYNCCLOUD_CHANGEPASSWORD) {
                    this.fragment.applyNewPassword();
                    this.fragment.showInfoDialog("Password changed");
                    return;
                }
                return;
            }
            String err = (String) this.response.getJSONObject("server_response").get("message");
            MySymptomsApplication.getInstance().reportError(err);
            this.fragment.showErrorDialog(err);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.reportError(this.fragment.getActivity(), "Password Change/Reset Error", "Unfortunately there was an error whilst attempting to change/reset your password.\n\nPlease try again.\n\nIf the problem persists, please contact support below.", "\n\nAPP EXCEPTION:\n\n" + e.toString());
        }
    }
}
