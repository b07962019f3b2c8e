/*
 * Tests PlayListActivity as reached from MainActivity's drawer, reusing DownloadsTest's static
 * helpers. playlists seeds three downloaded songs and two playlists, then keeps the MainActivity
 * controller in a field so a test can recreate it. open returns the started-for-result intent.
 * Each test builds PlayListActivity from it by hand and feeds the result back with receiveResult,
 * which is what makes MainActivity start the player. One test checks that Playlist keeps saved
 * names across instances.
 */
package com.raltalix.meditation.sounds;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Utility.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static com.raltalix.meditation.sounds.DownloadsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistTest extends AppTestBase {
    DatabaseHandler dbh;
    ActivityController<MainActivity> controller;

    /** Downloaded songs, and "Evening" holding night_rain, morning_bells, slow_waves in that order, and "Empty". */
    void playlists() throws Exception {
        // Like DownloadFragment's, this mActionMode is static, so it is cleared before each setup.
        PlayListActivity.mActionMode = null;
        dbh = new DatabaseHandler(context);
        String[][] songs = {{"slow_waves.mp3", "Slow Waves"}, {"night_rain.mp3", "Night Rain"}, {"morning_bells.mp3", "Morning Bells"}};
        for (String[] s : songs) {
            downloaded(s[0]);
            dbh.addSong(new Downloads(s[0], s[1], "", 0, 0, 0));
        }
        dbh.addplaylist("Evening");
        // The links are saved in this order, so Evening's positions 0, 1 and 2 are night_rain,
        // morning_bells and slow_waves, independent of the order the songs were added.
        for (String s : new String[]{"night_rain.mp3", "morning_bells.mp3", "slow_waves.mp3"}) {
            dbh.savePlaylist(dbh.getplaylistid(), dbh.getdname(s));
        }
        dbh.addplaylist("Empty");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.home_list)).getChildCount() == 4);
    }

    /** Drawer "Playlist", then the playlist at that position in its dialog. */
    IntentForResult open(int position) {
        MainActivity main = controller.get();
        drawer(main, R.id.nav_playlist);
        // The picker lists playlists in creation order, so position 0 is Evening and 1 is Empty.
        assertEquals(Arrays.asList("Evening", "Empty"), texts(ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)));
        pick(position);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Clearing the queue means later getNextStartedActivity calls see only what receiveResult
        // starts.
        shadowOf(main).clearNextStartedActivities();
        return started;
    }

    @Test
    public void storedSongsOutliveThePlaylistThatSavedThem() {
        // A second instance sees the name saved by the first, and load returns both in save order.
        new Playlist(context).save("night_rain.mp3");
        Playlist again = new Playlist(context);
        again.save("slow_waves.mp3");
        assertEquals(Arrays.asList("night_rain.mp3", "slow_waves.mp3"), again.load());
    }

    RecyclerView songs(PlayListActivity screen, int rows) {
        RecyclerView list = screen.findViewById(R.id.list1);
        // The wait fixes the row count before touches address rows by index.
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void drawerOpensAPlaylistAndATapPlaysItsSong() throws Exception {
        playlists();
        // The empty playlist shows txtmsg and hides list1.
        IntentForResult empty = open(1);
        assertEquals(PlayListActivity.class.getName(), empty.intent.getComponent().getClassName());
        PlayListActivity screen = Robolectric.buildActivity(PlayListActivity.class, empty.intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtmsg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list1).getVisibility());
        // Going back returns a result for which MainActivity starts nothing.
        screen.onBackPressed();
        MainActivity main = controller.get();
        shadowOf(main).receiveResult(empty.intent, shadowOf(screen).getResultCode(), null);
        assertNull(shadowOf(main).getNextStartedActivity());

        IntentForResult evening = open(0);
        // The playlist is passed by name under item_selected_key.
        assertEquals("Evening", evening.intent.getStringExtra("item_selected_key"));
        screen = Robolectric.buildActivity(PlayListActivity.class, evening.intent).setup().get();
        RecyclerView list = songs(screen, 3);
        assertEquals("Evening", ((android.widget.TextView) screen.findViewById(R.id.text1)).getText().toString());
        // Each row has four texts, so indices 0, 4 and 8 are the three titles.
        assertEquals(Arrays.asList("Night Rain", "Morning Bells", "Slow Waves"),
                Arrays.asList(texts(list).get(0), texts(list).get(4), texts(list).get(8)));
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());

        // A tap finishes the screen with result code 100 and the tapped index. MainActivity turns
        // index 1 into a downloads player for morning_bells.
        touch(list, 1, false);
        assertTrue(screen.isFinishing());
        assertEquals(100, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("songIndex", -1));
        shadowOf(main).receiveResult(evening.intent, 100, result);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadMusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("morning_bells.mp3", play.getStringExtra("dname"));
        assertEquals("Morning Bells", play.getStringExtra("songname"));
    }

    @Test
    public void longPressRemovesSongsFromThePlaylistOnly() throws Exception {
        playlists();
        PlayListActivity screen = Robolectric.buildActivity(PlayListActivity.class, open(0).intent).setup().get();
        RecyclerView list = songs(screen, 3);
        // Taps toggle while the mode is open. The long press then tap on row 1 adds and removes
        // it, which leaves rows 0 and 2.
        touch(list, 0, true);
        assertEquals("1 Selected", PlayListActivity.mActionMode.getTitle().toString());
        touch(list, 2, false);
        touch(list, 1, true);
        touch(list, 1, false);
        assertEquals("2 Selected", PlayListActivity.mActionMode.getTitle().toString());
        assertTrue(marked(list, 0) && marked(list, 2) && !marked(list, 1));

        // Deleting removes only playlist links. Morning Bells remains, and every file and
        // downloads row stays.
        action(PlayListActivity.mActionMode, R.id.action_delete);
        confirm(false);
        assertEquals(3, list.getAdapter().getItemCount());
        action(PlayListActivity.mActionMode, R.id.action_delete);
        confirm(true);
        waitUntil(() -> list.getChildCount() == 1);
        assertNull(PlayListActivity.mActionMode);
        assertEquals("Morning Bells", texts(list).get(0));
        assertEquals("morning_bells.mp3", dbh.selectPlaylist(context, "Evening").get(0).getDname());
        assertEquals(1, dbh.selectPlaylist(context, "Evening").size());
        for (String s : new String[]{"night_rain.mp3", "morning_bells.mp3", "slow_waves.mp3"}) {
            assertTrue(new File(songsDir(), s).exists() && dbh.isExist(s));
        }

        touch(list, 0, true);
        // With one row left, select all still counts one.
        action(PlayListActivity.mActionMode, R.id.action_selectall);
        assertEquals("1 Selected", PlayListActivity.mActionMode.getTitle().toString());
        action(PlayListActivity.mActionMode, R.id.action_cancle);
        assertNull(PlayListActivity.mActionMode);
        assertFalse(marked(list, 0));
        // Without the mode a tap plays again.
        touch(list, 0, false);
        assertEquals(100, shadowOf(screen).getResultCode());
    }

    @Test
    public void theOpenedPlaylistOutlivesMainBeingRecreated() throws Exception {
        playlists();
        IntentForResult evening = open(0);
        // recreate swaps in a new MainActivity, and that new instance still maps the returned
        // index 2 to slow_waves.
        controller.recreate();
        PlayListActivity screen = Robolectric.buildActivity(PlayListActivity.class, evening.intent).setup().get();
        touch(songs(screen, 3), 2, false);
        shadowOf(controller.get()).receiveResult(evening.intent, 100, shadowOf(screen).getResultIntent());
        assertEquals("slow_waves.mp3", shadowOf(controller.get()).getNextStartedActivity().getStringExtra("dname"));
    }
}
