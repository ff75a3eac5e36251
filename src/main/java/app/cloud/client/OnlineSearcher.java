package app.cloud.client;

import android.content.Context;
import android.os.AsyncTask;

import app.model.Account;

import com.teldanex.mysymptoms.MySymptomsApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the community food database and fetches items from it off the main thread, with the
 * client-credentials token. The listener gets the wrapped reply on the main thread. A search
 * reply's url ends with the search text as its last path segment and carries the page offset, so
 * the listener can tell which search and page it answers.
 */
public class OnlineSearcher {

    private OnlineSearchListener listener;

    public OnlineSearcher(Context context, OnlineSearchListener listener) {
        this.listener = listener;
    }

    public void search(String text, long categoryId, int offset, int maxResults) {
        request(RequestType.ITEM_SEARCH, "/public/item/search/" + categoryId + "/" + encode(text) + "?offset=" + offset + "&maxResults=" + maxResults);
    }

    public void searchBarcode(String barcode) {
        request(RequestType.ITEM_SEARCH, "/public/item/barcode/" + encode(barcode));
    }

    /**
     * The reply holds the item with its ingredients as nested items and its serving sizes.
     */
    public void fetchItem(String uuid) {
        request(RequestType.GET_ITEM, "/public/item/" + encode(uuid));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void request(RequestType type, String path) {
        new SearchTask(type).execute(path);
    }

    private class SearchTask extends AsyncTask<String, Void, JSONObject> {

        private RequestType type;

        SearchTask(RequestType type) {
            this.type = type;
        }

        @Override
        protected JSONObject doInBackground(String... paths) {
            try {
                return new CloudHttpClient(new Account()).getWithRetry(MySymptomsApplication.baseUrl, paths[0], false, null);
            } catch (Exception e) {
                // As CloudRequestTask: a failure becomes an object with the message and no status.
                JSONObject json = new JSONObject();
                try {
                    json.put("message", e.getMessage());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                return json;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            listener.onServerResponse(response, type);
        }
    }
}
