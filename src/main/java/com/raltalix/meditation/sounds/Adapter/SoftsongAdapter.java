package com.raltalix.meditation.sounds.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.raltalix.meditation.sounds.DatabaseHandler;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.R;

import java.util.ArrayList;

/**
 * Rows of one playlist's songs: image and song name. Positions listed in selected_usersList are
 * drawn as selected.
 */
public class SoftsongAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.SimpleViewHolder> {

    Context mContext;
    ArrayList<Downloads> list;
    /**
     * Replaced by the caller on each selection change, followed by notifyDataSetChanged.
     */
    public ArrayList<Integer> selected_usersList;
    DatabaseHandler dbh;

    public SoftsongAdapter(Context context, ArrayList<Downloads> list, ArrayList<Integer> selected_usersList) {
        this.mContext = context;
        this.list = list;
        this.selected_usersList = selected_usersList;
        dbh = new DatabaseHandler(context);
    }

    @Override
    public RecyclerViewAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meditation_category, parent, false);
        return new RecyclerViewAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter.SimpleViewHolder holder, int position) {
        try {
            Downloads downloads = list.get(position);
            holder.relative1.setVisibility(View.GONE);
            holder.item_title.setText(downloads.getSname());
            holder.category_item_downPlay.setText("");
            holder.category_item_remove.setText("");
            RecyclerViewAdapter.bindSelection(mContext, holder, selected_usersList != null && selected_usersList.contains(position));
            Glide.with(mContext).load(downloads.getImageurl()).centerCrop().error(R.drawable.banner_default).into(holder.grid_item_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Takes the song at position out of this playlist; the file and its downloads row stay.
     */
    public void remove(int position) {
        try {
            Downloads downloads = list.get(position);
            dbh.removePlaylistSong(downloads.getPlaylistid(), downloads.getDid());
            list.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
