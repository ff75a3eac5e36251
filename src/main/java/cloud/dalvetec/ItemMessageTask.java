/*
 * Carries one request from FoodCloudService.enqueue onto the handler thread. run packs the uuid,
 * silent flag, url, request-type ordinal and json into a Bundle under the keys processMessage
 * reads. It then sends the Bundle as a new Message, whose what is 0, to FoodCloudService's static
 * handler.
 */
package cloud.dalvetec;

import android.os.Bundle;
import android.os.Message;

class ItemMessageTask implements Runnable {
    final FoodCloudService owner;
    final String uuid;
    final boolean silent;
    final String url;
    final int messageType;
    final String json;

    ItemMessageTask(FoodCloudService owner, String uuid, boolean silent, String url, int messageType, String json) {
        this.owner = owner;
        this.uuid = uuid;
        this.silent = silent;
        this.url = url;
        this.messageType = messageType;
        this.json = json;
    }

    @Override
    public void run() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);

        bundle.putBoolean("isSilent", silent);
        bundle.putString("url", url);
        bundle.putInt("messageType", messageType);
        bundle.putString("json", json);
        msg.setData(bundle);
        // handler is read when run executes, not when the task is built.
        FoodCloudService.handler.sendMessage(msg);
    }
}
