// Stand-in for the ThinDownloadManager library, written for this project: how often a failed download is tried again.
package com.thin.downloadmanager;

public interface RetryPolicy {
    /** Further attempts after the first one fails. */
    int getMaxRetries();

    /** Wait before each further attempt. */
    long getRetryDelayMillis();
}
