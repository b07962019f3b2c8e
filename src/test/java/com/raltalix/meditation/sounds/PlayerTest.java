/*
 * Exercises MediaPlayerActivity and DownloadMusicPlayerActivity under Robolectric's shadow media
 * player. Each player is built from the intent extras the app sends, with the mp3 either already
 * in the songs folder or fetched through the download dialog. advance runs the main looper clock
 * forward, so progress updates, completion and seeks happen deterministically. The tests then
 * check the arc seek bar, play and pause, the volume bar against AudioManager, the exit and
 * download dialogs, the favourite status and playlist rows in DatabaseHandler.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Utility.CircularSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    /** Opens the player with the extras the category screen sends. */
    private MediaPlayerActivity player(String mp3, String title) {
        Intent intent = new Intent(context, MediaPlayerActivity.class)
                .putExtra("data", mp3).putExtra("title", title).putExtra("bgImg", "morning_bg.png")
                .putExtra("id", "101").putExtra("itemImage", "morning_item.png");
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // Idled once so work posted during setup, such as starting playback or showing a dialog,
        // has run before the test looks.
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** A track as the category's download leaves it: the file and its downloads row. */
    private void saved(String mp3, String title) throws Exception {
        downloaded(mp3);
        // Unlike downloaded alone, this also adds the downloads row that the favourite and
        // playlist tests read back through DatabaseHandler.
        new DatabaseHandler(context).addSong(new Downloads(mp3, title, "morning_item.png", 0, 0, 0));
    }

    private static String text(MediaPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void advance(int ms) {
        // Moves the looper clock forward by ms and runs every task due in that window. This is how
        // playback time passes in these tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void playsTheFileWithArcPauseVolumeAndTouchSeek() throws Exception {
        downloaded("sunrise_breath.mp3");
        MediaPlayerActivity player = player("sunrise_breath.mp3", "Sunrise Breath");
        assertEquals("Sunrise Breath", text(player, R.id.txtTitle));
        // The stub tracks last five seconds, shown as minutes and seconds.
        assertEquals("00 min, 05 sec", text(player, R.id.txtDuration));
        assertEquals(View.GONE, player.findViewById(R.id.adView).getVisibility());
        CircularSeekBar arc = player.findViewById(R.id.picker);
        TextView label = player.findViewById(R.id.seekArcProgressTextView);
        advance(2000);
        // After 2000 ms the arc must trail the player by at most 100 ms. For example, progress
        // 1950 at position 2000 passes, and the label then shows whole seconds, 00:01.
        int at = arc.getProgress();
        assertTrue(at >= 1900 && player.mediaPlayer.getCurrentPosition() - at <= 100);
        assertEquals(String.format("00:%02d", at / 1000), label.getText().toString());

        View play = player.findViewById(R.id.btn_play);
        // Pausing freezes both the player and the arc, so another second moves neither.
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.mediaPlayer).getState());
        int paused = player.mediaPlayer.getCurrentPosition();
        advance(1000);
        assertEquals(paused, arc.getProgress());
        play.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        advance(1000);
        // After resuming, a second adds at least 900 ms, which leaves one 100 ms update of slack.
        assertTrue(arc.getProgress() >= paused + 900);
        // Only touches seek: the 100 ms updater's own setProgress calls do not.
        final int[] seeks = {0};
        // Counting seek-complete callbacks shows whether a progress change reached seekTo.
        player.mediaPlayer.setOnSeekCompleteListener(mp -> seeks[0]++);
        advance(500);
        assertEquals(0, seeks[0]);
        // The bottom of the ring is half way round: 2.5 s of the 5 s track.
        float x = arc.getWidth() / 2f;
        // y is the centre plus half the width, less 10 dp, so it hits the ring's lower edge inside
        // the view. Scaling by density keeps the inset right on any screen.
        float y = arc.getHeight() / 2f + arc.getWidth() / 2f - 10 * arc.getResources().getDisplayMetrics().density;
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // 2500 is half of the 5000 ms track. After 10 ms more playback the position is near 2510,
        // within 20 ms, and exactly one seek has completed.
        assertEquals(2500, arc.getProgress());
        advance(10);
        assertEquals(1, seeks[0]);
        assertEquals(2510, player.mediaPlayer.getCurrentPosition(), 20);

        AudioManager audio = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
        SeekBar volume = player.findViewById(R.id.materialSeekBar);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Volume up is consumed by the activity and moves both the stream and the slider by one
        // step.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(before + 1, volume.getProgress());
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // One more step up and one down land back at before + 1.
        assertEquals(before + 1, volume.getProgress());
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backAsksFirstAndCompletionLocksTheControls() throws Exception {
        downloaded("night_rain.mp3");
        MediaPlayerActivity player = player("night_rain.mp3", "Night Rain");
        // Back during playback asks first with an Exit Page dialog, and Cancel keeps both the
        // activity and the playback.
        player.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Exit Page", ((TextView) ask.findViewById(R.id.alert_title)).getText().toString());
        ask.findViewById(R.id.customDialogCancel).performClick();
        assertFalse(player.isFinishing());
        assertTrue(player.mediaPlayer.isPlaying());

        // 6000 ms runs past the five-second end, so completion runs.
        advance(6000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.txtComplete).getVisibility());
        LinearLayout buttons = player.findViewById(R.id.lnbtn);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            assertFalse(buttons.getChildAt(i).isEnabled());
        }
        // A finished session leaves without asking.
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // A new player builds its own exit dialog rather than reusing the earlier one.
        MediaPlayerActivity again = player("night_rain.mp3", "Night Rain");
        again.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotEquals(ask, exit);
        // OK finishes the activity and releases the player, which the shadow reports as END.
        exit.findViewById(R.id.customDialogOk).performClick();
        assertTrue(again.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again.mediaPlayer).getState());
        assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void missingFileIsDownloadedOnceThenPlays() throws Exception {
        // With no file present, the player offers a one-time download, and Cancel closes it.
        MediaPlayerActivity declined = player("slow_waves.mp3", "Slow Waves");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Download Audio File Only Once", ((TextView) offer.findViewById(R.id.alert_title)).getText().toString());
        offer.findViewById(R.id.customDialogCancel).performClick();
        assertTrue(declined.isFinishing());

        final MediaPlayerActivity player = player("slow_waves.mp3", "Slow Waves");
        // OK fetches from the test server, and the wait ends when the duration appears. The copy
        // then matches the stub's size, has a downloads row and is playing, and main_dialog is
        // closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOk).performClick();
        waitUntil(() -> text(player, R.id.txtDuration).equals("00 min, 05 sec"));
        File file = new File(songsDir(), "slow_waves.mp3");
        assertEquals(new File("stubs/data/mp3/slow_waves.mp3").length(), file.length());
        assertTrue(new DatabaseHandler(context).isExist("slow_waves.mp3"));
        assertTrue(player.mediaPlayer.isPlaying());
        assertFalse(player.main_dialog.isShowing());

        // A file the server does not have closes the player.
        final MediaPlayerActivity missing = player("no_such.mp3", "Nothing");
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOk).performClick();
        waitUntil(missing::isFinishing);
        // A failed download leaves no partial file in the songs folder.
        assertFalse(new File(songsDir(), "no_such.mp3").exists());
    }

    @Test
    public void favouriteIsKeptAcrossVisits() throws Exception {
        saved("gentle_wake.mp3", "Gentle Wake");
        MediaPlayerActivity player = player("gentle_wake.mp3", "Gentle Wake");
        // btnfav and btnfavfull swap visibility to show the state, and a click stores status 1 in
        // the row.
        assertEquals(View.GONE, player.findViewById(R.id.btnfavfull).getVisibility());
        player.findViewById(R.id.btnfav).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.btnfav).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnfavfull).getVisibility());
        DatabaseHandler dbh = new DatabaseHandler(context);
        assertEquals(1, dbh.getstatus("gentle_wake.mp3"));
        player.finish();

        // A fresh player reads the stored status, so btnfavfull shows. Clicking it stores 0 again.
        MediaPlayerActivity again = player("gentle_wake.mp3", "Gentle Wake");
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnfavfull).getVisibility());
        again.findViewById(R.id.btnfavfull).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnfav).getVisibility());
        assertEquals(0, dbh.getstatus("gentle_wake.mp3"));
    }

    private ListView playlistPicker(MediaPlayerActivity player) {
        // btnadd opens the picker, and idling lets its list fill before it is returned.
        player.findViewById(R.id.btnadd).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
    }

    private void pick(ListView list, int position) {
        // The shadow's performItemClick needs only the position, not a laid-out child.
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void addsToANewOrAnExistingPlaylist() throws Exception {
        saved("morning_bells.mp3", "Morning Bells");
        MediaPlayerActivity player = player("morning_bells.mp3", "Morning Bells");
        DatabaseHandler dbh = new DatabaseHandler(context);

        // With no playlists, the picker holds only Create Playlist. An empty name toasts and saves
        // nothing.
        ListView list = playlistPicker(player);
        assertEquals(Arrays.asList("Create Playlist"), texts(list));
        pick(list, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.ok).performClick();
        assertEquals("Enter playlist name", ShadowToast.getTextOfLatestToast());
        assertTrue(dbh.loadplaylist().isEmpty());

        // A new picker is built per click, so the list is fetched again. Naming it Calm creates
        // the playlist holding the current song.
        pick(playlistPicker(player), 0);
        name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit1)).setText("Calm");
        name.findViewById(R.id.ok).performClick();
        assertEquals("morning_bells.mp3", dbh.selectPlaylist(context, "Calm").get(0).getDname());

        // Picking Calm again adds the same song a second time. Duplicates are kept, which gives
        // two rows but still one playlist.
        list = playlistPicker(player);
        assertEquals(Arrays.asList("Calm", "Create Playlist"), texts(list));
        pick(list, 0);
        assertEquals("Added to Playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, dbh.selectPlaylist(context, "Calm").size());
        assertEquals(1, dbh.loadplaylist().size());
    }

    @Test
    public void downloadsPlayerPlaysTheNamedFile() throws Exception {
        downloaded("clear_mind.mp3");
        // The downloads player takes dname and songname and plays at once. Its data source is the
        // file's path in the songs folder.
        Intent intent = new Intent(context, DownloadMusicPlayerActivity.class)
                .putExtra("item_selected_key", 0).putExtra("dname", "clear_mind.mp3").putExtra("songname", "Clear Mind");
        DownloadMusicPlayerActivity player = Robolectric.buildActivity(DownloadMusicPlayerActivity.class, intent).setup().get();
        assertEquals("Clear Mind", text(player, R.id.txtTitle));
        assertEquals("00 min, 05 sec", text(player, R.id.txtDuration));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(new File(songsDir(), "clear_mind.mp3").getPath()), shadowOf(player.mediaPlayer).getDataSource());
    }
}

