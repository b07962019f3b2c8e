/*
 * Renames the incoming extras so that one player activity also serves downloaded songs.
 */
package com.raltalix.meditation.sounds;

import android.content.Intent;
import android.os.Bundle;

/**
 * The player for a downloaded song: the Downloads list and the playlists send "dname" (the file)
 * and "songname", which MediaPlayerActivity reads as "data" and "title".
 */
public class DownloadMusicPlayerActivity extends MediaPlayerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("data", intent.getStringExtra("dname"));
        // This runs before super.onCreate so that the player's setup already sees data and title.
        intent.putExtra("title", intent.getStringExtra("songname"));
        super.onCreate(savedInstanceState);
    }
}
