/*
 * Runnable queued by SupportEmailHelper that posts the support file request to the current user's
 * account path on the sync server. For user "ann" the path is "/private/account/ann/supportfile".
 * A logged-in user is required. CloudRequestTask sends the result to the helper's onResponse, and
 * a failure to start the task is only logged.
 */
package report;

import app.account.SessionManager;
import app.cloud.client.ApiRequest;
import app.cloud.client.CloudRequestTask;
import app.cloud.client.HttpMethod;
import app.cloud.client.RequestType;

import com.teldanex.mysymptoms.MySymptomsApplication;

class SupportFileUploader implements Runnable {
   final SupportEmailHelper owner;

   SupportFileUploader(SupportEmailHelper helper) {
      this.owner = helper;
   }

   public void run() {
      StringBuilder path = new StringBuilder();
      path.append("/private/account/");
      path.append(SessionManager.getInstance().getCurrentUser().username);
      path.append("/supportfile");
      ApiRequest request = new ApiRequest(RequestType.SYNCCLOUD_SEND_FILE, MySymptomsApplication.syncUrl, path.toString(), HttpMethod.POST, null, true);

      try {
         (new CloudRequestTask(this.owner.activity, this.owner)).execute(new ApiRequest[]{request});
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
