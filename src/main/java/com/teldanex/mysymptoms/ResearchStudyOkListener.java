package com.teldanex.mysymptoms;

import android.content.DialogInterface;

/**
 * OK handler for the note shown by ResearchStudyJoinListener; it only cancels the dialog, which
 * triggers any cancel listener.
 */
class ResearchStudyOkListener implements DialogInterface.OnClickListener {

	final ResearchStudyJoinListener listener;

	ResearchStudyOkListener(ResearchStudyJoinListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
