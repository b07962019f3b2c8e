// Stand-in for the ThinDownloadManager library, written for this project: downloads files over OkHttp on a thread pool.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs each added request on a pool of poolSize threads and calls its listener on the main thread.
 * A request is held (query gives PENDING or RUNNING) until it completes, fails for good or is
 * cancelled; after that query gives STATUS_NOT_FOUND. A failed attempt is retried as its
 * RetryPolicy says, except after an HTTP 4xx answer. A cancelled or finally failed download's
 * partial file is deleted; cancel calls no listener.
 */
public class ThinDownloadManager {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_NOT_FOUND = 64;
    /** errorCode for a failure without an HTTP status (connection or file error). */
    public static final int ERROR_IO = 1000;

    private static final long PROGRESS_INTERVAL_MS = 500;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The library itself downloads with HttpURLConnection; this stub uses an OkHttpClient with
     * OkHttp's default timeouts.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Map<Integer, DownloadRequest> requests = new HashMap<>();
    private final Map<Integer, Integer> statuses = new HashMap<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private int nextId = 1;

    public ThinDownloadManager(int poolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, poolSize), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ThinDownloadManager");
                t.setDaemon(true);
                return t;
            }
        });
    }

    /** Queues the request and returns its id: 1, 2, 3 ... */
    public synchronized int add(final DownloadRequest request) {
        final int id = nextId++;
        request.downloadId = id;
        requests.put(id, request);
        statuses.put(id, STATUS_PENDING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return id;
    }

    /** STATUS_PENDING or STATUS_RUNNING for a held request, else STATUS_NOT_FOUND (64). */
    public synchronized int query(int id) {
        Integer status = statuses.get(id);
        return status == null ? STATUS_NOT_FOUND : status;
    }

    /** Stops the download and deletes its partial file. No listener is called. */
    public synchronized void cancel(int id) {
        DownloadRequest request = requests.remove(id);
        statuses.remove(id);
        Call call = calls.remove(id);
        if (request == null) {
            return;
        }
        request.cancelled = true;
        if (call != null) {
            call.cancel();
        }
        fileOf(request).delete();
    }

    /** Cancels every held download and stops the pool's threads. */
    public synchronized void release() {
        for (Integer id : new ArrayList<>(requests.keySet())) {
            cancel(id);
        }
        executor.shutdownNow();
    }

    private static File fileOf(DownloadRequest request) {
        String path = request.destinationUri.getPath();
        return new File(path != null ? path : request.destinationUri.toString());
    }

    /** Runs on a pool thread: tries, retries, then reports the outcome. */
    private void download(DownloadRequest request) {
        int retries = request.retryPolicy != null ? request.retryPolicy.getMaxRetries() : 0;
        int errorCode = ERROR_IO;
        String errorMessage = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(request.retryPolicy.getRetryDelayMillis());
                } catch (InterruptedException e) {
                    return;
                }
            }
            try {
                if (transfer(request)) {
                    finish(request, true, 0, null);
                }
                // false: cancelled, nothing to report.
                return;
            } catch (HttpError e) {
                errorCode = e.code;
                errorMessage = e.getMessage();
                if (e.code >= 400 && e.code < 500) {
                    break;
                }
            } catch (IOException e) {
                errorCode = ERROR_IO;
                errorMessage = e.toString();
            }
            if (request.cancelled) {
                return;
            }
        }
        fileOf(request).delete();
        finish(request, false, errorCode, errorMessage);
    }

    private static class HttpError extends IOException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    /** One attempt. Returns false when the request was cancelled, true when the file is complete. */
    private boolean transfer(final DownloadRequest request) throws IOException {
        Call call = client.newCall(new Request.Builder().url(request.uri.toString()).build());
        synchronized (this) {
            if (request.cancelled) {
                return false;
            }
            statuses.put(request.downloadId, STATUS_RUNNING);
            calls.put(request.downloadId, call);
        }
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            if (request.cancelled) {
                return false;
            }
            throw e;
        }
        OutputStream out = null;
        try {
            if (!response.isSuccessful()) {
                throw new HttpError(response.code());
            }
            ResponseBody body = response.body();
            final long total = body.contentLength();
            File file = fileOf(request);
            synchronized (this) {
                if (request.cancelled) {
                    return false;
                }
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file);
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            long lastPost = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Written with the lock held so cancel() never leaves a file behind.
                synchronized (this) {
                    if (request.cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                    lastPost = now;
                    postProgress(request, total, done);
                }
            }
            out.close();
            out = null;
            if (total > 0) {
                postProgress(request, total, done);
            }
            return !request.cancelled;
        } catch (IOException e) {
            if (request.cancelled) {
                return false;
            }
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            response.close();
        }
    }

    private void postProgress(final DownloadRequest request, final long total, final long done) {
        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.cancelled && request.listener != null) {
                    request.listener.onProgress(request, total, done, progress);
                }
            }
        });
    }

    private void finish(final DownloadRequest request, final boolean ok, final int errorCode,
                        final String errorMessage) {
        synchronized (this) {
            if (request.cancelled) {
                return;
            }
            requests.remove(request.downloadId);
            statuses.remove(request.downloadId);
            calls.remove(request.downloadId);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.cancelled || request.listener == null) {
                    return;
                }
                if (ok) {
                    request.listener.onDownloadComplete(request);
                } else {
                    request.listener.onDownloadFailed(request, errorCode, errorMessage);
                }
            }
        });
    }
}
