/*
 * Tests DatabaseHandler directly on the app's database. The offline response cache should keep one
 * row per URL, a downloaded song's status flag should read and update, and playlists should keep
 * their own songs in the order they were added. Names with apostrophes check that quotes survive
 * the handler's queries.
 */
package com.raltalix.meditation.sounds;

import com.raltalix.meditation.sounds.Model.Downloads;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The storage rules the jobs rest on; names carry quotes, as song and playlist names may. */
public class DatabaseHandlerTest extends AppTestBase {

    private DatabaseHandler dbh;

    @Before
    public void openDatabase() {
        dbh = new DatabaseHandler(context);
    }

    /** As HomeFragment caches a fresh response: drop the old one, then add. */
    private void cache(String url, String response) {
        // Without the delete, adding again would leave two rows for the URL; the count of 1 below
        // checks this pattern.
        if (dbh.getResponseCount(url) > 0) {
            dbh.deleteResponse(url);
        }
        dbh.addoffline(new Contact(url, response));
    }

    @Test
    public void offlineCacheKeepsTheLatestResponsePerUrl() {
        String slider = "http://h/api/meditation/getslider", banner = "http://h/api/meditation/getbanner";
        assertEquals(0, dbh.getResponseCount(slider));
        assertNull(dbh.getResponse(slider));
        cache(slider, "{\"v\":\"O'Brien 1\"}");
        cache(banner, "banner");
        cache(slider, "{\"v\":\"O'Brien 2\"}");
        assertEquals(1, dbh.getResponseCount(slider));
        assertEquals("{\"v\":\"O'Brien 2\"}", dbh.getResponse(slider));
        assertEquals("banner", dbh.getResponse(banner));
    }

    @Test
    public void favouriteFlagOfADownloadedSong() {
        dbh.addSong(new Downloads("O'Brien.mp3", "O'Brien", "obrien.jpg", 0, 0, 0));
        assertEquals(0, dbh.getstatus("O'Brien.mp3"));
        // An unknown song reads as 0, the same as a stored song with status 0.
        assertEquals(0, dbh.getstatus("missing.mp3"));
        // updateRecord returns the number of rows changed: 1 for a stored song, 0 for a missing
        // one.
        assertEquals(1, dbh.updateRecord("O'Brien.mp3", 1));
        assertEquals(1, dbh.getstatus("O'Brien.mp3"));
        assertEquals(0, dbh.updateRecord("missing.mp3", 1));
    }

    @Test
    public void playlistsHoldTheirOwnSongsInOrder() {
        for (String song : Arrays.asList("Night Rain", "O'Brien", "Slow Waves")) {
            dbh.addSong(new Downloads(song + ".mp3", song, "", 0, 0, 0));
        }
        dbh.addplaylist("Calm");
        // Read right after each addplaylist; the test expects it to equal that playlist's id in
        // loadplaylist.
        int calm = dbh.getplaylistid();
        dbh.addplaylist("Tom's mix");
        int mix = dbh.getplaylistid();
        List<Downloads> playlists = dbh.loadplaylist();
        assertEquals(Arrays.asList("Calm", "Tom's mix"), names(playlists));
        assertEquals(Arrays.asList(calm, mix),
                Arrays.asList(playlists.get(0).getPlaylistid(), playlists.get(1).getPlaylistid()));

        // Songs go into Tom's mix out of name order, Slow Waves then O'Brien, so the result checks
        // insertion order rather than sorting.
        dbh.savePlaylist(mix, dbh.getsnameid("Slow Waves"));
        dbh.savePlaylist(calm, dbh.getdname("Night Rain.mp3"));
        dbh.savePlaylist(mix, dbh.getsnameid("O'Brien"));
        List<Downloads> songs = dbh.selectPlaylist(context, "Tom's mix");
        assertEquals(Arrays.asList("Slow Waves.mp3", "O'Brien.mp3"), names(songs));
        assertEquals(dbh.getdname("O'Brien.mp3"), songs.get(1).getDid());
        assertEquals(mix, songs.get(1).getPlaylistid());
        assertEquals(Arrays.asList("Night Rain.mp3"), names(dbh.selectPlaylist(context, "Calm")));
    }

    /**
     * Collects getDname of each entry: for playlists the playlist name, for songs the file name.
     */
    private static List<String> names(List<Downloads> list) {
        List<String> out = new ArrayList<>();
        for (Downloads d : list) {
            out.add(d.getDname());
        }
        return out;
    }
}
