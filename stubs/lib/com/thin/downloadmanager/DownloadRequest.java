// Stand-in for the ThinDownloadManager library, written for this project: one url to download into a file.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    public enum Priority { LOW, NORMAL, HIGH }

    final Uri uri;
    Uri destinationUri;
    Priority priority = Priority.NORMAL;
    Object downloadContext;
    RetryPolicy retryPolicy = new DefaultRetryPolicy();
    DownloadStatusListenerV1 listener;
    int downloadId;
    volatile boolean cancelled;

    /**
     * The uri is stored without checks, unlike the library, which throws on a null uri or one
     * whose scheme is not http or https.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    /** Its path is taken as the file to write. */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /** Stored only. */
    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    /** The id ThinDownloadManager.add gave, 0 before that. */
    public int getDownloadId() {
        return downloadId;
    }
}
