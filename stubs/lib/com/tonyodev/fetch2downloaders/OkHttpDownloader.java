// Stand-in for the Fetch2 OkHttp downloader, written for this project: makes Fetch's calls with a given OkHttpClient.
package com.tonyodev.fetch2downloaders;

import com.tonyodev.fetch2.Downloader;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    @Override
    public Call newCall(okhttp3.Request request) {
        return client.newCall(request);
    }
}
