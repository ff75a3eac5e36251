/*
 * Background job that builds one HTML string from a list of policy documents. It resets the
 * owner's policyHtml to an opening html/head fragment. Then it fetches each named document from
 * the sync server's policy_docs path, passes the documents to the owner in list order with a div
 * before every one but the first, and closes the html tag. If an activity is set, it posts a
 * PolicyHtmlUpdater to the UI thread to display the result.
 */
package report;

import androidx.fragment.app.FragmentActivity;

import app.cloud.client.CloudHttpClient;
import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.IOException;
import java.util.ArrayList;

class PolicyDocsLoader implements Runnable {
   final FragmentActivity activity;
   final ArrayList pageIds;
   final ArrayList pageTitles;
   final ArrayList policyNames;
   final FlattenTask owner;

   PolicyDocsLoader(FlattenTask owner, ArrayList policyNames, FragmentActivity activity, ArrayList pageTitles, ArrayList pageIds) {
      this.owner = owner;
      this.policyNames = policyNames;
      this.activity = activity;
      this.pageTitles = pageTitles;
      this.pageIds = pageIds;
   }

   public void run() {
      this.owner.policyHtml = "<html><head></head>";

      // An IO failure ends the loop. The closing tag and the display still run, so documents read
      // before the failure are still shown.
      try {
         for(int index = 0; index < this.policyNames.size(); ++index) {
            String policyName = (String)this.policyNames.get(index);
            if (index > 0) {
               this.owner.appendPolicyHtml("<div>");
            }

            StringBuilder url = new StringBuilder();
            url.append(MySymptomsApplication.syncUrl + "/policy_docs/");
            url.append(policyName);
            this.owner.appendPolicyHtml(CloudHttpClient.readUrl(url.toString()));
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.owner.appendPolicyHtml("</html>");
      FragmentActivity currentActivity = this.activity;
      if (currentActivity != null) {
         currentActivity.runOnUiThread(new PolicyHtmlUpdater(this));
      }

   }
}
