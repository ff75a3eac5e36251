/*
 * Builds and sends a single HTTPS GET request. The constructor keeps the base URL and a raw
 * query-parameter map, addHeader collects request headers, and execute merges the encoded query
 * into the URL, opens the connection, sends the headers and reads the whole body as UTF-8 into an
 * HttpResponse together with the status code.
 */
package network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.DebugLogger;

public class HttpGetRequest {

    private final Map params;
    private final Map headers;
    private final String url;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Keys are written as given while values are UTF-8 form encoded, and a null value gives an
     * empty value; for example q mapped to a b yields q=a+b, with pairs joined by & in the map's
     * iteration order.
     */
    private String buildQuery(Map params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        Iterator entries = params.entrySet().iterator();
        if (!entries.hasNext()) {
            return "";
        }
        Map.Entry entry = (Map.Entry)entries.next();
        result.append(((String)entry.getKey()));
        result.append("=");
        result.append(entry.getValue() != null ? URLEncoder.encode(((String)entry.getValue()), "UTF-8") : "");
        while (entries.hasNext()) {
            Map.Entry curent = (Map.Entry)entries.next();
            result.append("&");
            result.append(((String)curent.getKey()));
            result.append("=");
            result.append(curent.getValue() != null ? URLEncoder.encode(((String)curent.getValue()), "UTF-8") : "");
        }
        return result.toString();
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String queryValues = buildQuery(params);

        if (queryValues.isEmpty()) {
            return url;
        }

        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                queryValues = "&" + queryValues;
            }
        } else {
            queryValues = "?" + queryValues;
        }

        return url + queryValues;
    }

    /**
     * Reads until end of stream in 8192-char chunks, so the whole body is held in memory as one
     * string.
     */
    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8")); 
        StringBuilder result = new StringBuilder();;
        int count;
        char[] buffer = new char[8192];

        while ((count = reader.read(buffer)) != -1) {
            result.append(buffer, 0, count);
        }

        return result.toString();     
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection con = null; 
        InputStream is = null;

        try {
            String currentUrl = appendQuery(url, params);

            DebugLogger.get().info("GET Request URL: " + currentUrl);

            // The cast means the URL must use https; a plain http URL yields a connection that is
            // not an HttpsURLConnection and the cast throws.
            con = (HttpsURLConnection) new URL(currentUrl).openConnection();

            con.setReadTimeout(10000 /* milliseconds */);
            con.setConnectTimeout(10000 /* milliseconds */);
            con.setRequestMethod("GET");

            Iterator iter = headers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry curent = (Map.Entry)iter.next();
                con.addRequestProperty(((String)curent.getKey()), ((String)curent.getValue()));
            }

            con.connect();
            int responseCode = con.getResponseCode(); 

            is = con.getInputStream();

            String responseBody = null;
            if (is != null) {
                responseBody = readStream(is);
            }

            return new HttpResponse(responseCode, responseBody);
    
        } finally {
            // The stream is closed before the connection is dropped, and this cleanup also runs
            // when reading or connecting throws.
            if (is != null) {
                is.close(); 
            }

            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Returns this so calls can be chained; headers are only sent when execute runs, and adding
     * the same key again replaces its earlier value.
     */
    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }
}
