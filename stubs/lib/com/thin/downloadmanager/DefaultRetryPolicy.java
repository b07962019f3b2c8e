// Stand-in for the ThinDownloadManager library, written for this project: two retries, one second apart.
package com.thin.downloadmanager;

public class DefaultRetryPolicy implements RetryPolicy {
    @Override
    public int getMaxRetries() {
        return 2;
    }

    @Override
    public long getRetryDelayMillis() {
        return 1000;
    }
}
