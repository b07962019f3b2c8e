/*
 * Drives the downloads screen of MainActivity through Robolectric. Songs are seeded as files in
 * the songs folder plus downloads rows, the activity is built, and the drawer is used to reach the
 * list. Taps, long presses, action-mode items and dialog buttons are then dispatched, and the
 * tests assert on the rows, the files, DatabaseHandler and toasts. Each helper that triggers UI
 * work idles the main looper afterwards, so posted work runs before the next assertion.
 * PlaylistTest imports these static helpers too.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltalix.meditation.sounds.Fragment.DownloadFragment;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Reminder.AlarmMe;
import com.raltalix.meditation.sounds.Utility.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsTest extends AppTestBase {

    /** MainActivity with its home list loaded, as the splash leaves it. */
    MainActivity main() {
        // mActionMode is static and outlives a test. Clearing it before the activity is built
        // keeps a mode left open by an earlier test from breaking assertions such as
        // assertNull(mActionMode).
        DownloadFragment.mActionMode = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four children on home_list mark a finished home load, the state every later drawer step
        // starts from.
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.home_list)).getChildCount() == 4);
        return main;
    }

    /** A tap on a drawer item. */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Drawer actions post fragment transactions, toasts and activity starts. Idling runs them
        // before the caller inspects the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Touches a row left of its buttons: a tap, or held for a second (a long press). */
    static void touch(RecyclerView list, int row, boolean hold) {
        // The touch lands at x = 30 px and at the row's vertical middle. That is left of the row's
        // buttons, so the row itself takes the gesture rather than its play or remove button.
        View child = list.getChildAt(row);
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this downTime, so the list treats DOWN and UP as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 30, y, 0));
        if (hold) {
            // Advancing the looper clock a full second while the finger is down lets the
            // long-press timeout fire before ACTION_UP. Without hold, UP follows at once and
            // counts as a tap.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 30, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void action(ActionMode mode, int item) {
        // Fires a contextual-bar item as if it were chosen, then runs whatever it posted.
        mode.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    static boolean marked(RecyclerView list, int row) {
        // A row counts as selected when the ColorDrawable behind select_item has nonzero alpha.
        // Any other drawable there would throw ClassCastException in the cast.
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.select_item).getBackground()).getAlpha() != 0;
    }

    /** Picks an entry of the latest playlist picker. */
    static void pick(int position) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
        // The list must be laid out before getChildAt can return the tapped row, so the looper is
        // idled between finding it and clicking.
        ShadowLooper.idleMainLooper();
        lv.performItemClick(lv.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    static void confirm(boolean ok) {
        // Presses OK or Cancel on the most recent custom confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.customDialogOk : R.id.customDialogCancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Names the new playlist in its dialog. */
    static void name(String text) {
        // Types into edit1 and presses ok. A blank or whitespace-only name is left to the dialog
        // to reject.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit1)).setText(text);
        name.findViewById(R.id.ok).performClick();
    }

    /** Songs downloaded earlier: the files and their rows. */
    DatabaseHandler songs(String... names) throws Exception {
        DatabaseHandler dbh = new DatabaseHandler(context);
        // names holds pairs of file name and title, so an odd count throws
        // ArrayIndexOutOfBoundsException at names[i + 1]. For example, songs("a.mp3", "A") adds
        // one file and one row, the state a finished download leaves.
        for (int i = 0; i < names.length; i += 2) {
            downloaded(names[i]);
            dbh.addSong(new Downloads(names[i], names[i + 1], "", 0, 0, 0));
        }
        return dbh;
    }

    RecyclerView downloads(MainActivity main, int rows) {
        drawer(main, R.id.nav_downloads);
        // The null check guards the cast while the downloads fragment is still being attached. The
        // wait needs exactly rows children, so a wrong count never satisfies it.
        waitUntil(() -> main.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildCount() == rows);
        return main.findViewById(R.id.recyclerview);
    }

    @Test
    public void drawerOpensDownloadsPlaylistReminderAndHome() {
        MainActivity main = main();
        // With an empty database the list has no rows, and txtnofav shows instead.
        downloads(main, 0);
        assertEquals("Downloads", MainActivity.toolbarText.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtnofav).getVisibility());

        drawer(main, R.id.nav_playlist);
        // With no playlist stored, the Playlist item only toasts and opens no picker.
        assertEquals("Create Playlist first", ShadowToast.getTextOfLatestToast());

        drawer(main, R.id.nav_reminder);
        // Reminder starts AlarmMe as its own activity, which is read from the shadow's queue of
        // started intents.
        assertEquals(AlarmMe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer(main, R.id.nav_home);
        // Home rebuilds home_list, so the four-child wait is repeated before the toolbar goes back
        // to the app name.
        waitUntil(() -> main.findViewById(R.id.home_list) != null
                && ((RecyclerView) main.findViewById(R.id.home_list)).getChildCount() == 4);
        assertEquals(context.getString(R.string.app_name), MainActivity.toolbarText.getText().toString());
    }

    @Test
    public void downloadedSongsArePlayedAndRemoved() throws Exception {
        DatabaseHandler dbh = songs("night_rain.mp3", "Night Rain", "slow_waves.mp3", "Slow Waves");
        MainActivity main = main();
        RecyclerView list = downloads(main, 2);
        // Each row yields four texts: the title, an empty text, and the remove and play labels.
        // The rows come in insertion order.
        assertEquals(Arrays.asList("Night Rain", "", "remove", "play", "Slow Waves", "", "remove", "play"), texts(list));

        // Play on row 1 sends the adapter position as item_selected_key, together with that row's
        // file and title.
        list.getChildAt(1).findViewById(R.id.category_item_downPlay).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadMusicPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("item_selected_key", -1));
        assertEquals("slow_waves.mp3", play.getStringExtra("dname"));
        assertEquals("Slow Waves", play.getStringExtra("songname"));

        // Remove on row 0 deletes both the file and its downloads row, and the list shrinks to the
        // other song.
        list.getChildAt(0).findViewById(R.id.category_item_remove).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Slow Waves", texts(list).get(0));
        assertFalse(new File(songsDir(), "night_rain.mp3").exists());
        assertFalse(dbh.isExist("night_rain.mp3"));
    }

    @Test
    public void filesWithoutRowsAreRebuiltFromTheServer() throws Exception {
        // slow_waves gets a row with a stale title and is put in the Evening playlist. night_rain
        // is a file with no row.
        DatabaseHandler dbh = songs("slow_waves.mp3", "Old name");
        downloaded("night_rain.mp3");
        dbh.addplaylist("Evening");
        dbh.savePlaylist(dbh.getplaylistid(), dbh.getdname("slow_waves.mp3"));
        // A file the server can't name, read after a named one (the folder's own order).
        File lost = new File(songsDir(), "lost.mp3");
        // listFiles order is up to the file system, so the stray copy is renamed lost0, lost1 and
        // so on until it exists and is not the first entry. The loop gives up after 20 tries.
        for (int i = 0; i < 20 && (!lost.exists() || songsDir().listFiles()[0].equals(lost)); i++) {
            lost.delete();
            lost = new File(songsDir(), "lost" + i + ".mp3");
            // A real mp3 is copied so the stray file is a playable track, not an empty one.
            Files.copy(new File("stubs/data/mp3/clear_mind.mp3").toPath(), lost.toPath());
        }
        MainActivity main = main();
        RecyclerView list = downloads(main, 2);
        // Still only two rows: the file the server can't name gets no row.
        assertFalse(dbh.isExist(lost.getName()));
        // Compared as sets because row order is not fixed here. "Old name" is absent, so the
        // existing slow_waves row now carries the server's title.
        assertEquals(new HashSet<>(Arrays.asList("Night Rain", "Slow Waves", "", "remove", "play")), new HashSet<>(texts(list)));
        // The rebuilt night_rain row takes its image path from the server, under Utils.URI.
        assertEquals(Utils.URI + "meditation_images/sleep_item.png", DatabaseUtils.stringForQuery(dbh.getReadableDatabase(),
                "SELECT imageurl FROM downloads WHERE dname = 'night_rain.mp3'", null));
        // After the rebuild, playlistchild holds nothing, not even the Evening link to slow_waves.
        assertEquals(0, DatabaseUtils.queryNumEntries(dbh.getReadableDatabase(), "playlistchild"));
    }

    @Test
    public void longPressSelectsAndDeletesAfterConfirming() throws Exception {
        DatabaseHandler dbh = songs("night_rain.mp3", "Night Rain", "slow_waves.mp3", "Slow Waves",
                "morning_bells.mp3", "Morning Bells");
        MainActivity main = main();
        RecyclerView list = downloads(main, 3);
        // A plain tap with no mode open starts no selection.
        touch(list, 0, false);
        assertNull(DownloadFragment.mActionMode);

        touch(list, 0, true);
        assertEquals("1 Selected", DownloadFragment.mActionMode.getTitle().toString());
        assertTrue(marked(list, 0));
        // Once the mode is open, plain taps toggle rows. Tapping row 2 adds it and tapping row 0
        // drops it, so the count stays at 1.
        touch(list, 2, false);
        touch(list, 0, false);
        assertEquals("1 Selected", DownloadFragment.mActionMode.getTitle().toString());
        assertFalse(marked(list, 0));
        assertTrue(marked(list, 2));
        // A long press on an unselected row also adds it, which makes two.
        touch(list, 1, true);
        assertEquals("2 Selected", DownloadFragment.mActionMode.getTitle().toString());

        // Cancel in the confirm dialog deletes nothing. All three items remain and the mode stays
        // open for the second try.
        action(DownloadFragment.mActionMode, R.id.action_delete);
        confirm(false);
        assertEquals(3, list.getAdapter().getItemCount());
        action(DownloadFragment.mActionMode, R.id.action_delete);
        confirm(true);
        // After OK, both selected rows lose their file and their downloads row, the mode closes,
        // and the surviving row is drawn unmarked.
        waitUntil(() -> list.getChildCount() == 1);
        assertNull(DownloadFragment.mActionMode);
        assertEquals("Night Rain", texts(list).get(0));
        assertFalse(marked(list, 0));
        assertFalse(new File(songsDir(), "slow_waves.mp3").exists() || new File(songsDir(), "morning_bells.mp3").exists());
        assertFalse(dbh.isExist("slow_waves.mp3") || dbh.isExist("morning_bells.mp3"));

        // Dropping the only selected row ends the mode.
        touch(list, 0, true);
        touch(list, 0, false);
        assertNull(DownloadFragment.mActionMode);
        touch(list, 0, true);
        // action_cancle ends the mode too, and it clears the mark.
        action(DownloadFragment.mActionMode, R.id.action_cancle);
        assertNull(DownloadFragment.mActionMode);
        assertFalse(marked(list, 0));
    }

    @Test
    public void selectionIsAddedToAnExistingOrANewPlaylist() throws Exception {
        DatabaseHandler dbh = songs("night_rain.mp3", "Night Rain", "slow_waves.mp3", "Slow Waves");
        dbh.addplaylist("Evening");
        MainActivity main = main();
        RecyclerView list = downloads(main, 2);

        // The picker lists stored playlists first and puts Create Playlist last.
        touch(list, 1, true);
        action(DownloadFragment.mActionMode, R.id.action_add_playlist);
        assertEquals(Arrays.asList("Evening", "Create Playlist"),
                texts(ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)));
        // Choosing an existing playlist stores the selection in it, toasts and closes the mode.
        pick(0);
        assertEquals("Added to Playlist", ShadowToast.getTextOfLatestToast());
        assertNull(DownloadFragment.mActionMode);
        assertEquals("slow_waves.mp3", dbh.selectPlaylist(context, "Evening").get(0).getDname());

        touch(list, 0, true);
        action(DownloadFragment.mActionMode, R.id.action_add_playlist);
        // Create Playlist with a whitespace-only name toasts, stores no playlist and keeps the
        // dialog open. Cancel then closes it, while the long-press mode stays open for the next
        // step.
        pick(1);
        name("  ");
        assertEquals("Enter playlist name", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dbh.loadplaylist().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // Select all marks both rows. The new playlist Focus gets both songs and is stored after
        // Evening, at index 1.
        action(DownloadFragment.mActionMode, R.id.action_selectall);
        assertEquals("2 Selected", DownloadFragment.mActionMode.getTitle().toString());
        action(DownloadFragment.mActionMode, R.id.action_add_playlist);
        pick(1);
        name("Focus");
        assertNull(DownloadFragment.mActionMode);
        assertEquals("Focus", dbh.loadplaylist().get(1).getDname());
        assertEquals(2, dbh.selectPlaylist(context, "Focus").size());
    }
}
