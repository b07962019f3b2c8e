/*
 * Holds app-wide static state: screen tags, two base hosts, a host-choice flag and two URL
 * prefixes. The static block builds the prefixes once, when the class loads, from whichever host
 * checkHost picks at that moment. Changing checkHost or host later does not rebuild URI or
 * URINAME.
 */
package com.raltalix.meditation.sounds.Utility;

import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    public static String TAG_HOME = "Home";
    public static String CURRENT_TAG = TAG_HOME,
            URI;
    public static boolean statusCount = true;
    public static String host1 = "http://api-backup.example",
            host = "http://api.example",URINAME;
    public static boolean checkHost = true;

    static {
        // Static initializers run in textual order, so host, host1 and checkHost are already set
        // when this block runs.
        URI = getHostName() + "/api/";
        URINAME = getHostName() + "/api/meditation/getName?mp3_name=";
    }

    public static boolean pingHost(String host) {
        boolean reachable = false;
        HttpURLConnection urlc = null;
        try {
            // This sends a HEAD request with a 5-second connect timeout. Only a 200 response
            // counts as reachable, and any exception returns false.
            urlc = (HttpURLConnection) (new URL(host)).openConnection();
            urlc.setConnectTimeout(5 * 1000);
            urlc.setRequestMethod("HEAD");
            reachable = (urlc.getResponseCode() == 200);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlc != null) {
                urlc.disconnect();
            }
        }
        return reachable;
    }

    public static String getHostName() {
        String hostName = host1;
        try {
            hostName = checkHost ? host : host1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hostName;
    }
}
