/*
 * Reuses the download rows for one playlist's songs. After the parent binds a row, its two button
 * labels are blanked. remove only unlinks the song from the playlist.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.content.Context;

import com.raltalix.meditation.sounds.Model.Downloads;

import java.util.ArrayList;

/**
 * Rows of one playlist's songs: the downloads rows without play and remove. Positions listed in
 * selected_usersList are drawn as selected.
 */
public class SoftsongAdapter extends RecyclerViewAdapter {

    public SoftsongAdapter(Context context, ArrayList<Downloads> list, ArrayList<Integer> selected_usersList) {
        super(context, list, selected_usersList);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // This runs after super so it overwrites the play and remove labels. The click listeners
        // set in onCreateViewHolder stay attached.
        holder.category_item_downPlay.setText("");
        holder.category_item_remove.setText("");
    }

    /**
     * Takes the song at position out of this playlist; the file and its downloads row stay.
     */
    @Override
    public void remove(int position) {
        try {
            Downloads downloads = list.get(position);
            // Each entry's own playlistid is used, which selectPlaylist fills in. Only one
            // matching entry is deleted.
            dbh.removePlaylistSong(downloads.getPlaylistid(), downloads.getDid());
            list.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
