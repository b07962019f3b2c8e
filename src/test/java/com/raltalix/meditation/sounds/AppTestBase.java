/*
 * Sets up the shared fixture for the Robolectric tests. Before each test it starts a local API
 * server, points the Utils URL fields at it and gives every MediaPlayer source a fixed length. It
 * also clears MainActivity's static ids so no state carries over between tests. Helpers let tests
 * wait on background work, place files as if they were downloaded, and read the text shown on
 * screen.
 */
package com.raltalix.meditation.sounds;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API stand-in, with the app's settings pointed at it. The host
 * decodes no audio under Robolectric, so every file plays as a 5 s track.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public abstract class AppTestBase {
    protected ApiServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        // Order matters: URI is built from the new host and URINAME from the new URI.
        Utils.host = server.url();
        Utils.URI = Utils.host + "/api/";
        Utils.URINAME = Utils.URI + "meditation/getName?mp3_name=";
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The second argument is the preparation delay, 0 so preparing completes at once.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        // These static fields outlive a single test, so each test starts with both null.
        MainActivity.tagid = null;
        MainActivity.pgid = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    protected void waitUntil(Callable<Boolean> condition) {
        // Polls every 20 ms for up to 15 s; idling the main looper runs posted callbacks and UI
        // updates between checks, while background threads keep going during the sleep.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected File songsDir() {
        // Same path SongsManager builds, so files placed here count as downloaded songs.
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "meditation");
        dir.mkdirs();
        return dir;
    }

    /** Copies a track of the stand-in's data into the songs folder, as a finished download. */
    protected File downloaded(String mp3) throws Exception {
        File file = new File(songsDir(), mp3);
        // Files.copy throws if the target already exists.
        java.nio.file.Files.copy(new File("stubs/data/mp3", mp3).toPath(), file.toPath());
        return file;
    }

    /** The texts of all TextViews below a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Buttons are TextViews too, so labels such as "play" or "Download" appear in the result.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
