/*
 * Click handler on the report-issue screen that asks the shared support email helper to send an
 * issue report when tapped. The fragment is kept alongside the helper.
 */
package app.screens;

import android.view.View;

import report.SupportEmailHelper;

class EmailClickListener implements View.OnClickListener {
    final ReportIssueFragment reportFragment;
    final SupportEmailHelper reportHelper;

    EmailClickListener(ReportIssueFragment fragment, SupportEmailHelper helper) {
        reportFragment = fragment;
        reportHelper = helper;
    }

    @Override
    public void onClick(View v) {
        reportHelper.sendIssueReport();
    }
}
