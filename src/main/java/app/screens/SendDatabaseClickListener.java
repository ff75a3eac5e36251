/*
 * Click handler on the report-issue screen that asks the shared support email helper to upload the
 * support file when tapped. The fragment is stored beside the helper.
 */
package app.screens;

import android.view.View;

import report.SupportEmailHelper;

class SendDatabaseClickListener implements View.OnClickListener {
    final ReportIssueFragment reportFragment;
    final SupportEmailHelper reportHelper;

    SendDatabaseClickListener(ReportIssueFragment fragment, SupportEmailHelper helper) {
        reportFragment = fragment;
        reportHelper = helper;
    }

    @Override
    public void onClick(View v) {
        reportHelper.uploadSupportFile();
    }
}
