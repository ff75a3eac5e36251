/*
 * On consent, records the research opt-in stamped with the current time, shows a non-cancelable
 * thanks alert built from the given message, then cancels the consent dialog.
 */
package com.teldanex.mysymptoms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

class ResearchOptInConsentListener implements DialogInterface.OnClickListener {

	final MySymptomsActivity activity;

	final String message;
	final String subject;
	final String extra;
	final String title;

	ResearchOptInConsentListener(MySymptomsActivity activity,
															 String title,
															 String subject,
															 String extra,
															 String message) {
		this.activity = activity;
		this.title = title;
		this.subject = subject;
		this.extra = extra;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

		// ResearchStudyJoinListener passes null at this position instead of a date.
		Date eventDate = new Date();
		activity.optInResearchStudy(title,
																subject,
																extra,
																eventDate);

		AlertDialog.Builder thanksAlertBuilder =
				new AlertDialog.Builder(activity);
		thanksAlertBuilder.setTitle("Thanks");
		String thanksPromptTxt = message + "\n\n" + "Research studies can be found under " +
				"More > Research Studies to opt in/out as you wish.";
		thanksAlertBuilder.setMessage(thanksPromptTxt)
											.setCancelable(false)
											.setNegativeButton("OK",
																				 new ThanksDialogOkListener(this));

		AlertDialog thanksAlert = thanksAlertBuilder.show();
		// The message view is built when the dialog is shown, so the left gravity can only be
		// applied after show() has run.
		TextView messageText = thanksAlert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.LEFT);
		thanksAlert.show();

		// remove dialog
		dialog.cancel();
	}
}
