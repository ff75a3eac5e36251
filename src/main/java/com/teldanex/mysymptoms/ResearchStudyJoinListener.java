/*
 * On click, records the study choice with a null event date, shows a non-cancelable note that
 * studies can be found later under More > Research Studies, then cancels the original dialog.
 */
package com.teldanex.mysymptoms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

class ResearchStudyJoinListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	final String subject;
	final String extra;
	final String title;

	ResearchStudyJoinListener(MySymptomsActivity activity,
														String title,
														String subject,
														String extra) {
		this.activity = activity;
		this.title = title;
		this.subject = subject;
		this.extra = extra;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Passes null where ResearchOptInConsentListener passes the current time, so
		// optInResearchStudy must accept a null date.
		activity.optInResearchStudy(title,
																subject,
																extra,
																null);

		AlertDialog.Builder thanksAlertBuilder =
				new AlertDialog.Builder(activity);
		thanksAlertBuilder.setTitle("Research Studies");
		String thanksPromptTxt = "Research studies can be found under " +
				"More > Research Studies to join at a later date if you wish.";
		thanksAlertBuilder.setMessage(thanksPromptTxt)
											.setCancelable(false)
											.setNegativeButton("OK",
																				 new ResearchStudyOkListener(this));

		AlertDialog thanksAlert = thanksAlertBuilder.show();
		// The message view is looked up only after the first show(), once the dialog has built its
		// content.
		TextView messageText = thanksAlert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.LEFT);
		thanksAlert.show();

		// remove dialog
		dialog.cancel();
	}
}
