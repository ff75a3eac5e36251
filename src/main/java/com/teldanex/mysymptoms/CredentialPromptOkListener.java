/*
 * Handles OK on the credential prompt by clearing the activity's authPending flag, closing the
 * dialog and opening the system screen that confirms the device credential.
 */
package com.teldanex.mysymptoms;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

class CredentialPromptOkListener implements DialogInterface.OnClickListener {

	final CredentialRequiredDialogRunnable credentialPrompt;

	CredentialPromptOkListener(CredentialRequiredDialogRunnable credentialPrompt) {
		this.credentialPrompt = credentialPrompt;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		credentialPrompt.activity.authPending = false;
		dialog.dismiss();
		KeyguardManager km = (KeyguardManager) credentialPrompt.activity.getSystemService(
		Context.KEYGUARD_SERVICE);
		Intent authIntent = km.createConfirmDeviceCredentialIntent(null, null);
		// The outcome reaches the activity's onActivityResult under request code 1.
		credentialPrompt.activity.startActivityForResult(authIntent, 1);
	}
}
