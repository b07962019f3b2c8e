// Stand-in for the Fetch2 download library, written for this project: what makes the HTTP calls of a Fetch.
package com.tonyodev.fetch2;

import okhttp3.Call;

public interface Downloader {
    /**
     * Fetch2's own Downloader does not hand out OkHttp Call objects.
     */
    Call newCall(okhttp3.Request request);
}
