/*
 * Application subclass that enables multidex and lazily builds one shared Fetch download manager
 * backed by an OkHttp client.
 */
package com.raltalix.meditation.sounds;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.tonyodev.fetch2.Downloader;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2downloaders.OkHttpDownloader;

import okhttp3.OkHttpClient;

public class App extends Application {

  private Fetch fetch;

  @Override public void onCreate() {
    super.onCreate();


  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    // Installed here, before onCreate, so classes in secondary dex files can load.
    MultiDex.install(this);
  }

  public Fetch getFetch() {

    // Rebuilt when missing or closed, so a caller may close it and still get a working instance on
    // the next call; at most two downloads run at once.
    if (fetch == null || fetch.isClosed()) {
      OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
      Downloader okHttpDownloader =
          new OkHttpDownloader(okHttpClient);
      fetch = new Fetch.Builder(this, "Main")
          .setDownloader(okHttpDownloader)
          .setDownloadConcurrentLimit(2)
          .enableLogging(true)
          .enableRetryOnNetworkGain(true)
          .build();
    }
    return fetch;

  }
}
