// Stand-in for the ThinDownloadManager library, written for this project: download events, called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest request);

    void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage);

    /** totalBytes is -1 and progress 0 while the length is unknown. */
    void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
}
