/*
 * Builds support emails as send intents shown through a chooser. Each body carries the OS release
 * and build, API level, device, model, app version and time zone. The update email also attaches
 * the app's database file through a FileProvider content URI. An upload shows the progress views
 * and runs SupportFileUploader off the UI thread. That request reports back to onResponse, which
 * hides the views and shows the outcome in a toast.
 */
package report;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.cloud.client.ApiResponseListener;
import app.screens.DatabaseFiles;

import com.teldanex.mysymptoms.MySymptomsActivity;
import com.teldanex.mysymptoms.MySymptomsApplication;
import com.teldanex.mysymptoms.R;

import java.io.File;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens email drafts to support that carry device details. Also uploads the support file, showing
 * progress in the given view until onResponse hides it.
 */
public class SupportEmailHelper implements ApiResponseListener {
   /**
    * Used to start the chooser and show toasts. SupportFileUploader also uses it as the request's
    * context.
    */
   Activity activity;
   /**
    * Root view searched for messageView and progressBar. Either one may be absent, and it is then
    * skipped.
    */
   private View view = null;
   /**
    * Set only by sendUpdateEmail. Once set, onResponse ends the process.
    */
   private Boolean restartAfterSend = false;

   public SupportEmailHelper(Activity activity, View view) {
      this.activity = activity;
      this.view = view;
   }

   /**
    * The views are made visible before the upload is queued, so they show while the request runs
    * until onResponse hides them.
    */
   private void showProgressAndUpload() {
      RelativeLayout messageView = (RelativeLayout)this.view.findViewById(R.id.messageView);
      if (messageView != null) {
         messageView.setVisibility(View.VISIBLE);
      }

      ProgressBar progressBar = (ProgressBar)this.view.findViewById(R.id.progressBar);
      if (progressBar != null) {
         progressBar.setVisibility(View.VISIBLE);
      }

      AsyncTask.execute(new SupportFileUploader(this));
   }

   public void sendIssueReport() {
      String release = Build.VERSION.RELEASE;
      String incremental = Build.VERSION.INCREMENTAL;
      int sdkInt = Build.VERSION.SDK_INT;
      String device = Build.DEVICE;
      String model = Build.MODEL;
      String appVersion = MySymptomsApplication.appVersion;
      // Standard-time name in short style (0 is TimeZone.SHORT), ignoring daylight time.
      String timezone = TimeZone.getDefault().getDisplayName(false, 0);
      StringBuilder body = new StringBuilder();
      body.append("We're very sorry that you're experiencing an issue with the App.\n\nPlease enter details of the issue below and we'll get back to you as soon as possible. Thank you.\n\nOS Version: ");
      body.append(release);
      // The release and incremental values are joined with no separator, so "13" and "B12" show as
      // "13B12".
      body.append(incremental);
      body.append("\nOS API Level: ");
      body.append(sdkInt);
      body.append("\nDevice: ");
      body.append(device);
      body.append("\nModel: ");
      body.append(model);
      body.append("\nApp: v");
      body.append(appVersion);
      body.append("\nTimezone: ");
      body.append(timezone);
      body.append("\n\nPlease enter your issue below. Thank you.\n\n");
      this.sendEmail(new String[]{"support@helpdesk.example"}, "mySymptoms Issue Report (Android)", body.toString());
   }

   /**
    * Same device header as sendIssueReport, but details is appended directly after the time zone
    * with no separator.
    */
   public void sendErrorReport(String details) {
      String release = Build.VERSION.RELEASE;
      String incremental = Build.VERSION.INCREMENTAL;
      int sdkInt = Build.VERSION.SDK_INT;
      String device = Build.DEVICE;
      String model = Build.MODEL;
      String appVersion = MySymptomsApplication.appVersion;
      String timezone = TimeZone.getDefault().getDisplayName(false, 0);
      StringBuilder body = new StringBuilder();
      body.append("We're very sorry that you're experiencing an issue with the App.\n\nPlease send this email to our support team. We aim to respond within 24 hours (during office hours).\n\nPlease accept our sincere apologies for the inconvenience caused.\n\nOS Version: ");
      body.append(release);
      body.append(incremental);
      body.append("\nOS API Level: ");
      body.append(sdkInt);
      body.append("\nDevice: ");
      body.append(device);
      body.append("\nModel: ");
      body.append(model);
      body.append("\nApp: v");
      body.append(appVersion);
      body.append("\nTimezone: ");
      body.append(timezone);
      body.append(details);
      this.sendEmail(new String[]{"support@helpdesk.example"}, "mySymptoms Issue Report (Android)", body.toString());
   }

   /**
    * The result arrives later, through onResponse.
    */
   public void uploadSupportFile() {
      this.showProgressAndUpload();
   }

   public void sendEmail(String[] recipients, String subject, String text) {
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("plain/text");
      intent.putExtra("android.intent.extra.EMAIL", recipients);
      intent.putExtra("android.intent.extra.SUBJECT", subject);
      intent.putExtra("android.intent.extra.TEXT", text);

      try {
         // If no app can handle the chooser intent, a toast is shown instead.
         this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
      } catch (ActivityNotFoundException e) {
         Toast.makeText(this.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
      }

   }

   public void sendUpdateEmail(String details) {
      // Set before anything else, so the next onResponse ends the process even if this email is
      // never sent.
      this.restartAfterSend = true;
      String appPackageName = this.activity.getApplicationContext().getPackageName();
      String packageName = appPackageName;
      // Falls back to the activity's static package name when the context returns none.
      if (appPackageName == null) {
         packageName = MySymptomsActivity.packageName;
      }

      File databaseFile = DatabaseFiles.resolveDatabaseFile(packageName, null, true);
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("application/sgld");
      Activity currentActivity = this.activity;
      StringBuilder authority = new StringBuilder();
      authority.append(packageName);
      // The FileProvider authority is the package name plus ".fileprovider", so "com.example.app"
      // becomes "com.example.app.fileprovider". It must match the app's declared provider.
      authority.append(".fileprovider");
      Uri fileUri = databaseFile != null ? FileProvider.getUriForFile(currentActivity, authority.toString(), databaseFile) : null;
      // Lets the receiving mail app read the attached content URI.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"});
      intent.putExtra("android.intent.extra.SUBJECT", "mySymptoms Issue Report (Android update)");
      StringBuilder body = new StringBuilder();
      body.append("We're very sorry that you're experiencing an issue updating the App.\n\nPlease send this email and we'll get back to you as soon as possible. Thank you.\n\nOS Version: ");
      body.append(Build.VERSION.RELEASE);
      body.append(Build.VERSION.INCREMENTAL);
      body.append("\nOS API Level: ");
      body.append(Build.VERSION.SDK_INT);
      body.append("\nDevice: ");
      body.append(Build.DEVICE);
      body.append("\nModel: ");
      body.append(Build.MODEL);
      body.append("\nApp: v");
      body.append(MySymptomsApplication.appVersion);
      body.append("\nTimezone: ");
      body.append(TimeZone.getDefault().getDisplayName(false, 0));
      body.append("\n\n");
      body.append(details);
      body.append("\n\n");
      intent.putExtra("android.intent.extra.TEXT", body.toString());
      // Without a database file no email is offered and only an error toast appears.
      if (databaseFile != null) {
         intent.putExtra("android.intent.extra.STREAM", fileUri);

         try {
            this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
         } catch (ActivityNotFoundException e) {
            Toast.makeText(this.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
         }
      } else {
         Toast.makeText(this.activity, "Sorry - something went wrong.", Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public void onResponse(JSONObject response) {
      RelativeLayout messageView = (RelativeLayout)this.view.findViewById(R.id.messageView);
      if (messageView != null) {
         messageView.setVisibility(View.INVISIBLE);
      }

      ProgressBar progressBar = (ProgressBar)this.view.findViewById(R.id.progressBar);
      if (progressBar != null) {
         progressBar.setVisibility(View.INVISIBLE);
      }

      // A null response or a missing or non-int http_statusCode gives -1. Only exactly 200 counts
      // as success.
      int statusCode;
      if (response != null) {
         try {
            statusCode = response.getInt("http_statusCode");
         } catch (JSONException e) {
            statusCode = -1;
         }
      } else {
         statusCode = -1;
      }

      if (statusCode == 200) {
         Toast.makeText(this.activity, "Your database was delivered successfully.", Toast.LENGTH_LONG).show();
      } else {
         Toast.makeText(this.activity, "Sorry - something went wrong.\n\nPlease try again later.", Toast.LENGTH_LONG).show();
      }

      // Exits with status 1 after the result toast has been queued.
      if (this.restartAfterSend.booleanValue()) {
         System.exit(1);
      }

   }
}
