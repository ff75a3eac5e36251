/*
 * OK handler for the thanks alert from ResearchOptInConsentListener; cancelling closes it and
 * triggers any cancel listener it has.
 */
package com.teldanex.mysymptoms;

import android.content.DialogInterface;

class ThanksDialogOkListener implements DialogInterface.OnClickListener {

	final ResearchOptInConsentListener thanksListener;

	ThanksDialogOkListener(ResearchOptInConsentListener thanksListener) {
		this.thanksListener = thanksListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
