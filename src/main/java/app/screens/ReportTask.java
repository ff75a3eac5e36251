/*
 * Builds a diary report in the background and hands it to a share chooser. onPreExecute shows a
 * progress dialog on the UI thread, and doInBackground calls generateReport. generateReport picks
 * a PDF, HTML or CSV writer by format, writes the file for the date range and starts a send
 * intent, and onPostExecute dismisses the dialog. Failures are shown as toasts posted through the
 * context, which is cast to FragmentActivity and so must be one.
 */
package app.screens;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import report.CsvExporter;
import report.DiaryHtmlExporter;
import report.FileFactory;
import report.PdfReportWriter;

public class ReportTask extends AsyncTask {

    Context context;
    private ProgressDialog progressDialog;
    private SQLiteDatabase database;
    private long startDate;
    private long endDate;
    /**
     * 2 selects PDF, 1 selects HTML, and any other value selects CSV.
     */
    private int format;

    public ReportTask(Context context, SQLiteDatabase database, long startDate, long endDate, int format) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.database = database;
        this.format = format;
    }

    protected Boolean generateReport(String... args) {
        FileFactory fileFactory;
        File reportFile = null;

        try {
            String filename = "";

            if(format == 2) {
                fileFactory = new PdfReportWriter(database, context.getApplicationContext());
                filename = "mySymptomsDiary.pdf";

            } else if(format == 1) {
                fileFactory = new DiaryHtmlExporter(database, context.getApplicationContext());
                filename = "mySymptomsDiary.html";

            } else {
                fileFactory = new CsvExporter(database, context.getApplicationContext());
                filename = "mySymptomsDiary.csv";
            }

            // A null file leaves the URI null, skips sharing and shows the generic error toast
            // below.
            reportFile = fileFactory.createFile(filename, startDate, endDate);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            // The authority is the package name plus ".fileprovider", which must match the
            // provider declared for the app.
            Uri uri = reportFile == null ? null : FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext().getPackageName() + ".fileprovider", reportFile);

            intent.putExtra(Intent.EXTRA_EMAIL, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, filename);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("", uri));

            if(format == 2) {
                intent.putExtra(Intent.EXTRA_TEXT, "Attached is a PDF report of your mySymptoms diary.");

            } else if(format == 1) {
                intent.putExtra(Intent.EXTRA_TEXT, "Attached is a web report of your mySymptoms diary.");

            } else {
                intent.putExtra(Intent.EXTRA_TEXT, "Attached is a CSV export of your mySymptoms diary.");
            }

            if(reportFile != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                try {
                    // Toasts are posted with runOnUiThread because generateReport runs on the
                    // background thread.
                    context.startActivity(Intent.createChooser(intent, "Send mail..."));

                } catch(ActivityNotFoundException notFound) {
                    notFound.printStackTrace();
                    ((FragmentActivity) context).runOnUiThread(new NoEmailClientToast(this));
                }

            } else {
                ((FragmentActivity) context).runOnUiThread(new ReportErrorToast2(this));
            }

        } catch(Exception e) {

            // Only PDF failures are logged to crash reporting and get the PDF message; HTML and CSV
            // failures get the generic one.
            if(format == 2) {
                com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
                crashlytics.log("PDF generation exception");
                crashlytics.recordException(e);
                ((FragmentActivity) context).runOnUiThread(new ReportErrorToast(this));
            } else {
                ((FragmentActivity) context).runOnUiThread(new ReportErrorToast2(this));
            }

            e.printStackTrace();

        }
        // The result is always null; dismissProgress does not read its argument.
        return null;
    }


    protected void dismissProgress(Boolean aBoolean) {
        // The dialog is dismissed only while it is still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast needs execute to receive an actual String array; generateReport does not read
        // the strings.
        return generateReport((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        dismissProgress((Boolean) object);
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground starts, so the context must be able to
        // host a dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Creating Report");
        progressDialog.show();
    }
}
