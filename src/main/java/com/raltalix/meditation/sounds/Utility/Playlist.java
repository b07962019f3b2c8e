/*
 * Keeps a growing list of song strings in a private SharedPreferences file, with one entry per
 * index key ("0", "1", …) plus a "listSize" count. The constructor opens the file, keeps one
 * editor and loads the stored entries into songs. Each save appends to that in-memory list and
 * then rewrites the whole list before committing.
 */
package com.raltalix.meditation.sounds.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Playlist {
    private SharedPreferences myPlaylist;
    private final String fileName = "myPlaylist";
    private SharedPreferences.Editor myEditor;
    ArrayList<String> songs = new ArrayList<>();

    public Playlist(Context context) {
        try {
            // Mode 0 is MODE_PRIVATE. If this block throws, songs keeps its empty initial list.
            myPlaylist = context.getSharedPreferences(fileName, 0);
            myEditor = myPlaylist.edit();
            songs = load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(String mySongs) {
        // songs starts from load(), so listSize and the index keys keep the songs stored before
        // this instance.
        songs.add(mySongs);
        myEditor.putInt("listSize", songs.size());
        // Every index key is rewritten on each save. For example, saving a third song writes keys
        // "0", "1" and "2" and sets listSize to 3.
        for (int i = 0; i < songs.size(); i++)
            myEditor.putString(String.valueOf(i), songs.get(i));
        myEditor.commit();
    }

    //    load the file
    public ArrayList<String> load() {
        ArrayList<String> savedSongs = new ArrayList<>();
        try {
            // A missing "listSize" reads as 0, so a new file loads as an empty list.
            int numOfSavedSongs = myPlaylist.getInt("listSize", 0);
            for (int i = 0; i < numOfSavedSongs; i++)
                savedSongs.add(myPlaylist.getString(String.valueOf(i), "No name defined"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedSongs;
    }
}
