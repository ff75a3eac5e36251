package com.teldanex.mysymptomsbase.synccloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the sync worker's queued requests one at a time on the sync thread.
 */
class SyncHandler extends Handler {

    private final SyncCloudWorker worker;

    SyncHandler(SyncCloudWorker worker, Looper looper) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        worker.processMessage(msg);
    }
}
