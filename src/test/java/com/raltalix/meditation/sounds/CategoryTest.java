/*
 * Drives the category screen end to end against the local API server. open starts MainActivity and
 * taps a Home category, and tracks waits for its rows. The tests then check the list order and the
 * offline cache fallback. They also run the confirm-then-progress download flow, with pause,
 * resume and cancel from both the dialog and the notification, and the play and remove buttons.
 * Every wait goes through waitUntil, since loading and downloads finish on background threads.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;
import com.raltalix.meditation.sounds.Utility.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryTest extends AppTestBase {

    /** Starts the app and taps the category at that row of the Home grid (1 Morning Calm, 2 Deep Sleep). */
    private MainActivity open(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView home = main.findViewById(R.id.home_list);
        // Waiting for both the adapter count and the laid-out children ensures getChildAt(row)
        // exists before the tap.
        waitUntil(() -> home.getAdapter().getItemCount() == 4 && home.getChildCount() == 4);
        home.getChildAt(row).findViewById(R.id.img_cat_image).performClick();
        return main;
    }

    private RecyclerView tracks(MainActivity main, final int count) {
        // The list view may not exist yet; the null check comes first so getChildCount is never
        // called on null.
        waitUntil(() -> main.findViewById(R.id.categoryRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.categoryRecyclerView)).getChildCount() == count);
        return main.findViewById(R.id.categoryRecyclerView);
    }

    private static View button(RecyclerView list, int row, int id) {
        // Uses the child index of the laid-out list, which matches the adapter position only while
        // every row is laid out, as these three-row lists are.
        return list.getChildAt(row).findViewById(id);
    }

    /** Taps Download on the row, confirms, and returns the progress dialog. */
    private Dialog startDownload(RecyclerView list, int row) {
        button(list, row, R.id.category_item_downPlay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.customDialogOk).performClick();
        // getLatestDialog returns the most recently shown dialog, so after the OK tap it is the
        // progress dialog, not the confirm one.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(confirm.isShowing());
        assertTrue(progress.isShowing());
        return progress;
    }

    private void waitForStatus(final Dialog dialog, final String status) {
        waitUntil(() -> status.equals(((TextView) dialog.findViewById(R.id.dialog_status)).getText().toString()));
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id is posted; the tests use this to see that no
        // download is running.
        return shadowOf(nm).getNotification(HomeCategoryFragmentNew.NOTIFICATION_ID);
    }

    @Test
    public void categoryListsDownloadedFirstAndFallsBackToCacheOrRetry() throws Exception {
        // Placing the file before the screen opens makes Gentle Wake count as downloaded, so it is
        // listed first with play and remove.
        downloaded("gentle_wake.mp3");
        MainActivity main = open(1);
        RecyclerView list = tracks(main, 3);
        assertEquals("Morning Calm", MainActivity.toolbarText.getText().toString());
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Gentle Wake", "play", "remove")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("Sunrise Breath", "Download")));
        assertTrue(texts(list.getChildAt(2)).containsAll(Arrays.asList("Morning Bells", "Download")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.download_linear).getVisibility());

        // With the server gone, reopening the same category must use the response cached on the
        // first load.
        server.stop();
        RecyclerView cached = tracks(open(1), 3);
        assertTrue(texts(cached.getChildAt(0)).containsAll(Arrays.asList("Gentle Wake", "play")));
        assertTrue(texts(cached.getChildAt(2)).contains("Morning Bells"));

        // Deep Sleep was never loaded, so it has no cache.
        MainActivity offline = open(2);
        final View screen = offline.getWindow().getDecorView();
        waitUntil(() -> texts(screen).contains("RETRY"));
        assertEquals(0, ((RecyclerView) offline.findViewById(R.id.categoryRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, MainActivity.relProgress.getVisibility());
    }

    @Test
    public void downloadAsksFirstThenPausesResumesAndMovesTheTrackUp() {
        RecyclerView list = tracks(open(1), 3);
        // Cancel in the confirm dialog starts nothing and lets the track be chosen again.
        button(list, 1, R.id.category_item_downPlay).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.customDialogCancel).performClick();
        assertFalse(confirm.isShowing());
        assertNull(notification());

        // A 500 ms delay per chunk keeps the download running long enough to press Pause partway
        // through.
        server.setChunkDelayMillis(500);
        Dialog progress = startDownload(list, 1);
        assertEquals("Morning Bells", ((TextView) progress.findViewById(R.id.dialog_title)).getText().toString());
        waitForStatus(progress, "Downloading");
        TextView pause = progress.findViewById(R.id.dialog_pause);
        pause.performClick();
        waitForStatus(progress, "Paused");
        assertEquals("Resume", pause.getText().toString());

        // Delay off again so the resumed download finishes quickly.
        server.setChunkDelayMillis(0);
        pause.performClick();
        final File song = new File(songsDir(), "morning_bells.mp3");
        waitUntil(() -> song.exists() && !progress.isShowing());
        // The same length as the source shows the file is complete after the pause and resume.
        assertEquals(new File("stubs/data/mp3/morning_bells.mp3").length(), song.length());
        assertTrue(new DatabaseHandler(context).isExist("morning_bells.mp3"));
        assertNull(notification());
        // The list re-sorts after the download ends, hence the wait before reading row 0.
        waitUntil(() -> texts(list.getChildAt(0)).containsAll(Arrays.asList("Morning Bells", "play", "remove")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("Sunrise Breath", "Download")));
        assertTrue(texts(list.getChildAt(2)).containsAll(Arrays.asList("Gentle Wake", "Download")));
    }

    @Test
    public void notificationActionsPauseResumeAndCancelTheDownload() throws Exception {
        RecyclerView list = tracks(open(1), 3);
        // One-second chunks leave time to send all three actions while the download runs.
        server.setChunkDelayMillis(1000);
        Dialog progress = startDownload(list, 0);
        waitForStatus(progress, "Downloading");
        Notification shown = notification();
        assertNotNull(shown);
        // The sends below rely on this order: index 0 pauses, 1 resumes, 2 cancels.
        assertEquals(3, shown.actions.length);
        assertEquals(Arrays.asList("Pause", "Resume", "Cancel"), Arrays.asList(shown.actions[0].title.toString(),
                shown.actions[1].title.toString(), shown.actions[2].title.toString()));

        shown.actions[0].actionIntent.send();
        waitForStatus(progress, "Paused");
        assertTrue(HomeCategoryFragmentNew.isPaused);
        shown.actions[1].actionIntent.send();
        waitForStatus(progress, "Downloading");
        assertFalse(HomeCategoryFragmentNew.isPaused);

        // Partial data goes to a separate meditation_temp folder; seeing it exist before Cancel
        // shows bytes were written, so its removal shows the cancel cleaned up.
        File temp = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "meditation_temp/sunrise_breath.mp3");
        waitUntil(temp::exists);
        shown.actions[2].actionIntent.send();
        waitUntil(() -> !temp.exists());
        assertNull(notification());
        assertFalse(progress.isShowing());

        // The download lock is free again: another track starts at once.
        server.setChunkDelayMillis(0);
        Dialog next = startDownload(list, 1);
        assertEquals("Morning Bells", ((TextView) next.findViewById(R.id.dialog_title)).getText().toString());
        assertNotNull(notification());
        final File song = new File(songsDir(), "morning_bells.mp3");
        // Waits for completion so no download is still running when the test and its server stop.
        waitUntil(() -> song.exists() && !next.isShowing());
    }

    @Test
    public void playStartsThePlayerAndRemoveMovesTheTrackDown() throws Exception {
        File file = downloaded("sunrise_breath.mp3");
        MainActivity main = open(1);
        RecyclerView list = tracks(main, 3);
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Sunrise Breath", "play")));

        button(list, 0, R.id.category_item_downPlay).performClick();
        // Robolectric records the started intent without launching the player, so its extras can
        // be checked.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sunrise_breath.mp3", started.getStringExtra("data"));
        assertEquals("Sunrise Breath", started.getStringExtra("title"));
        // The image URL is built from Utils.URI, which AppTestBase points at this test's server.
        assertEquals(Utils.URI + "meditation_images/morning_item.png", started.getStringExtra("itemImage"));

        button(list, 0, R.id.category_item_remove).performClick();
        // The file is deleted at once, while the row reorder follows later, hence the wait.
        assertFalse(file.exists());
        waitUntil(() -> texts(list.getChildAt(2)).contains("Sunrise Breath"));
        List<String> moved = texts(list.getChildAt(2));
        assertTrue(moved.contains("Download"));
        assertFalse(moved.contains("remove"));
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Morning Bells", "Download")));
    }
}
