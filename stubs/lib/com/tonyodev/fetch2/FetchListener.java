// Stand-in for the Fetch2 download library, written for this project: download events, called on the main thread.
package com.tonyodev.fetch2;

public interface FetchListener {
    void onQueued(Download download);

    void onCompleted(Download download);

    void onError(Download download);

    void onProgress(Download download, long etaInMilliseconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    /**
     * This stub's Fetch has no cancel method and never calls this, whereas Fetch2's cancel does.
     */
    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
