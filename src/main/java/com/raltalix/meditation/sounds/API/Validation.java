/*
 * Reports whether the device has an active network that is connected or connecting, returning
 * false both when none is found and when querying the connectivity service throws.
 */
package com.raltalix.meditation.sounds.API;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

public class Validation {
    public static Typeface typeFace;
    public static boolean isNetworkAvailable(Context context)
    {
        boolean isAvailable = false;
        try {
            ConnectivityManager cManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager.getActiveNetworkInfo() != null
                    && cManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }catch(Exception e){

        }
        // Stays false on any exception, since the empty catch leaves the flag untouched.
        return isAvailable;
    }

}
