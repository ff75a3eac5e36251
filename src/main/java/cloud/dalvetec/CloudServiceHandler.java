package cloud.dalvetec;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the queued messages and hands their data to the {@link FoodCloudService}.
 */
class CloudServiceHandler extends Handler {

    final FoodCloudService owner;

    /**
     * Handler() binds to the current thread's looper. It is built in onLooperPrepared, so messages
     * run on the service thread.
     */
    CloudServiceHandler(FoodCloudService service) {
        super();
        owner = service;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // Always 0 here, so processMessage's priority check never drops these messages.
        int priority = 0;

        owner.processMessage(bundle, priority);
    }
}
