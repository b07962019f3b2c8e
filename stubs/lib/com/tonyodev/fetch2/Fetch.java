// Stand-in for the Fetch2 download library, written for this project: downloads files over OkHttp on background threads.
package com.tonyodev.fetch2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps one record per request id. Transfers run on a pool of concurrentLimit threads; every
 * callback (listeners and the enqueue funcs) runs on the main thread. pause, delete and remove
 * stop a running transfer between chunks and cancel its HTTP call. resume continues from the
 * bytes already written when the server answers a Range request with 206, else starts over.
 * The records live in this instance only; nothing is kept across instances or restarts.
 */
public class Fetch {
    private static final String TAG = "Fetch";
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final String namespace;
    private final Downloader downloader;
    private final boolean logging;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Held in memory only, unlike Fetch2, which keeps its downloads in a database.
     */
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /** One download's mutable state, guarded by lock. run counts starts and stops. */
    private static class Item {
        final Request request;
        Status status = Status.QUEUED;
        long downloaded;
        long total = -1;
        int run;
        Call call;

        Item(Request request) {
            this.request = request;
        }
    }

    private Fetch(Builder builder) {
        namespace = builder.namespace;
        logging = builder.logging;
        if (builder.downloader != null) {
            downloader = builder.downloader;
        } else {
            final OkHttpClient client = new OkHttpClient();
            downloader = new Downloader() {
                @Override
                public Call newCall(okhttp3.Request request) {
                    return client.newCall(request);
                }
            };
        }
        executor = Executors.newFixedThreadPool(Math.max(1, builder.concurrentLimit), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "Fetch-" + namespace);
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static class Builder {
        private final String namespace;
        private Downloader downloader;
        private int concurrentLimit = 1;
        private boolean logging;

        public Builder(Context context, String namespace) {
            this.namespace = namespace;
        }

        public Builder setDownloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            this.logging = enabled;
            return this;
        }

        /** Accepted for the callers; this stand-in does not watch the network. */
        public Builder enableRetryOnNetworkGain(boolean enabled) {
            return this;
        }

        public Fetch build() {
            return new Fetch(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Stops every transfer and the thread pool. Later calls are ignored; enqueue reports FETCH_CLOSED. */
    public void close() {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            for (Item item : items.values()) {
                stop(item);
            }
            items.clear();
        }
        executor.shutdownNow();
        listeners.clear();
    }

    /**
     * Records the request as QUEUED and starts it when a thread is free. A record with the same id
     * is replaced (its transfer stopped). func gets the queued download, then listeners get onQueued.
     */
    public void enqueue(Request request, final Func<Download> func, final Func<Error> funcError) {
        synchronized (lock) {
            if (closed) {
                if (funcError != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            funcError.call(Error.FETCH_CLOSED);
                        }
                    });
                }
                return;
            }
            Item old = items.get(request.getId());
            if (old != null) {
                stop(old);
            }
            Item item = new Item(request);
            items.put(request.getId(), item);
            final Download download = snapshot(item);
            if (func != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        func.call(download);
                    }
                });
            }
            post(Event.QUEUED, download, 0, 0);
            start(item);
        }
    }

    /** Stops a QUEUED or DOWNLOADING transfer; the bytes written so far stay in the file. */
    public void pause(int id) {
        synchronized (lock) {
            Item item = items.get(id);
            if (closed || item == null
                    || (item.status != Status.QUEUED && item.status != Status.DOWNLOADING)) {
                return;
            }
            stop(item);
            item.status = Status.PAUSED;
            post(Event.PAUSED, snapshot(item), 0, 0);
        }
    }

    /** Carries on a PAUSED download; listeners get onResumed. */
    public void resume(int id) {
        synchronized (lock) {
            Item item = items.get(id);
            if (closed || item == null || item.status != Status.PAUSED) {
                return;
            }
            item.status = Status.QUEUED;
            post(Event.RESUMED, snapshot(item), 0, 0);
            start(item);
        }
    }

    /** Starts a FAILED download again from the beginning; listeners get onQueued. */
    public void retry(int id) {
        synchronized (lock) {
            Item item = items.get(id);
            if (closed || item == null || item.status != Status.FAILED) {
                return;
            }
            item.status = Status.QUEUED;
            item.downloaded = 0;
            item.total = -1;
            post(Event.QUEUED, snapshot(item), 0, 0);
            start(item);
        }
    }

    /** Stops the download, deletes its file and forgets it; listeners get onDeleted. */
    public void delete(int id) {
        synchronized (lock) {
            Item item = items.remove(id);
            if (closed || item == null) {
                return;
            }
            stop(item);
            item.status = Status.DELETED;
            new File(item.request.getFile()).delete();
            post(Event.DELETED, snapshot(item), 0, 0);
        }
    }

    /** Deletes every download this Fetch holds. */
    public void deleteAll() {
        List<Integer> ids;
        synchronized (lock) {
            ids = new ArrayList<>(items.keySet());
        }
        for (int id : ids) {
            delete(id);
        }
    }

    /** Stops the download and forgets it, keeping its file; listeners get onRemoved. */
    public void remove(int id) {
        synchronized (lock) {
            Item item = items.remove(id);
            if (closed || item == null) {
                return;
            }
            stop(item);
            item.status = Status.REMOVED;
            post(Event.REMOVED, snapshot(item), 0, 0);
        }
    }

    /** Adding a listener that is already registered does nothing. */
    public void addListener(FetchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    // ---- internals; the methods below that touch an Item are called with lock held ----

    private static Download snapshot(Item item) {
        return new Download(item.request.getId(), item.request.getUrl(), item.request.getFile(),
                item.status, item.downloaded, item.total);
    }

    /** Ends the item's current run: its transfer thread sees a new run number and stops. */
    private void stop(Item item) {
        item.run++;
        if (item.call != null) {
            item.call.cancel();
            item.call = null;
        }
    }

    private void start(final Item item) {
        final int run = ++item.run;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                transfer(item, run);
            }
        });
    }

    private boolean stale(Item item, int run) {
        return closed || item.run != run;
    }

    private enum Event { QUEUED, PROGRESS, COMPLETED, ERROR, PAUSED, RESUMED, REMOVED, DELETED }

    /** Sends one event to every listener registered when it runs, on the main thread. */
    private void post(final Event event, final Download download, final long eta, final long speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FetchListener l : listeners) {
                    switch (event) {
                        case QUEUED: l.onQueued(download); break;
                        case PROGRESS: l.onProgress(download, eta, speed); break;
                        case COMPLETED: l.onCompleted(download); break;
                        case ERROR: l.onError(download); break;
                        case PAUSED: l.onPaused(download); break;
                        case RESUMED: l.onResumed(download); break;
                        case REMOVED: l.onRemoved(download); break;
                        case DELETED: l.onDeleted(download); break;
                    }
                }
            }
        });
    }

    /** Runs on a pool thread. Returns quietly as soon as the run has been stopped. */
    private void transfer(Item item, int run) {
        File file = new File(item.request.getFile());
        long start;
        Call call;
        synchronized (lock) {
            if (stale(item, run)) {
                return;
            }
            item.status = Status.DOWNLOADING;
            start = (item.downloaded > 0 && file.length() == item.downloaded) ? item.downloaded : 0;
            okhttp3.Request.Builder http = new okhttp3.Request.Builder().url(item.request.getUrl());
            if (start > 0) {
                http.header("Range", "bytes=" + start + "-");
            }
            call = downloader.newCall(http.build());
            item.call = call;
        }
        Response response = null;
        OutputStream out = null;
        // Speed counts from the request, so the first chunk does not give an absurd rate.
        long began = System.currentTimeMillis();
        try {
            response = call.execute();
            if (!response.isSuccessful()) {
                fail(item, run, "HTTP " + response.code());
                return;
            }
            ResponseBody body = response.body();
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0;
            }
            long length = body.contentLength();
            long lastPost = 0;
            // The file is opened and written with lock held, so delete() never races a write
            // and, after pause(), the file holds exactly item.downloaded bytes.
            synchronized (lock) {
                if (stale(item, run)) {
                    return;
                }
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file, append);
                item.downloaded = start;
                item.total = length < 0 ? -1 : start + length;
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                long now = System.currentTimeMillis();
                synchronized (lock) {
                    if (stale(item, run)) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    item.downloaded += n;
                    if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                        lastPost = now;
                        long elapsed = Math.max(1, now - began);
                        long speed = (item.downloaded - start) * 1000 / elapsed;
                        long eta = (item.total > 0 && speed > 0)
                                ? (item.total - item.downloaded) * 1000 / speed : -1;
                        post(Event.PROGRESS, snapshot(item), eta, speed);
                    }
                }
            }
            out.close();
            out = null;
            synchronized (lock) {
                if (stale(item, run)) {
                    return;
                }
                item.status = Status.COMPLETED;
                item.total = item.downloaded;
                item.call = null;
                post(Event.COMPLETED, snapshot(item), 0, 0);
            }
        } catch (IOException e) {
            fail(item, run, e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private void fail(Item item, int run, String reason) {
        synchronized (lock) {
            if (stale(item, run)) {
                return;
            }
            if (logging) {
                Log.d(TAG, namespace + ": download " + item.request.getId() + " failed: " + reason);
            }
            item.status = Status.FAILED;
            item.call = null;
            post(Event.ERROR, snapshot(item), 0, 0);
        }
    }
}
