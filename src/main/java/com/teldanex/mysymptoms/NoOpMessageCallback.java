/*
 * Consumes every message by returning true, so the Handler's own handleMessage never runs.
 */
package com.teldanex.mysymptoms;

import android.os.Handler;
import android.os.Message;

class NoOpMessageCallback implements Handler.Callback {

	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}

}
