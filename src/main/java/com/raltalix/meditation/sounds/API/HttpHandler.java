/*
 * Fetches a URL with one GET and returns its body as text, or null on any failure. The connection
 * is opened, given timeouts, checked for a 2xx status and read fully, and it is disconnected in
 * finally on every path.
 */
package com.raltalix.meditation.sounds.API;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Blocking HTTP GET, so it must run off the UI thread (the callers use AsyncTask).
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public HttpHandler() {
    }

    /**
     * Returns the body of a GET to reqUrl as UTF-8 text, or null when the request fails or the
     * answer is not 2xx.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // A server that takes more than ten seconds to accept, or fifteen seconds between
            // reads, raises a timeout that the catch below turns into null.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                try {
                    response = IOUtils.toString(in, "UTF-8");
                } finally {
                    in.close();
                }
            } else {
                Log.e(TAG, "HTTP " + code + " for " + reqUrl);
            }
        } catch (Exception e) {
            // Bad URLs, network errors and read errors all end here with null, which is the same
            // result as a non-2xx answer.
            e.printStackTrace();
            response = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
