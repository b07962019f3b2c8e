/*
 * Binds a list of downloaded songs to RecyclerView rows and performs the deletes that go with
 * removing one. The list passed in is kept by reference, not copied, so remove also shrinks the
 * caller's list. Row button clicks go to the onDownloadItemclick listener with the holder's
 * current adapter position. A DatabaseHandler made in the constructor backs remove and
 * addplaylist. MyAdapter is a separate ArrayAdapter for the playlist picker dialogs.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalix.meditation.sounds.DatabaseHandler;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.SongsManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the downloaded songs: image, song name, play and remove. Positions listed in
 * selected_usersList are drawn as selected.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.SimpleViewHolder> {

    Context mContext;
    /**
     * These are the backing rows, shared with the caller. getItemCount, onBindViewHolder and
     * remove all index into this same list.
     */
    ArrayList<Downloads> list;
    /**
     * Replaced by the caller on each selection change, followed by notifyDataSetChanged.
     */
    public ArrayList<Integer> selected_usersList;
    DatabaseHandler dbh;
    /**
     * This is null until setonDownloadItemclick is called, and the row buttons do nothing while it
     * is null.
     */
    private onDownloadItemclick mListener;

    public RecyclerViewAdapter(Context context, ArrayList<Downloads> list, ArrayList<Integer> selected_usersList) {
        this.mContext = context;
        this.list = list;
        this.selected_usersList = selected_usersList;
        dbh = new DatabaseHandler(context);
    }

    public void setonDownloadItemclick(onDownloadItemclick listener) {
        mListener = listener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Attaching it here
        // would give the view a parent twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meditation_category, parent, false);
        // The holder is final so the two listeners, which are set once per holder rather than on
        // every bind, can ask it for its position when clicked.
        final SimpleViewHolder holder = new SimpleViewHolder(view);
        // The position is read at click time; it is NO_POSITION while the row is being removed.
        holder.category_item_downPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.playDownloadSongClick(position);
                }
            }
        });
        holder.category_item_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.removeDownloadSongClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        try {
            Downloads downloads = list.get(position);
            // relative1 is hidden on every bind, so a recycled row never shows it.
            holder.relative1.setVisibility(View.GONE);
            holder.item_title.setText(downloads.getSname());
            holder.category_item_downPlay.setText("play");
            holder.category_item_remove.setText("remove");
            // selected_usersList holds Integer positions, so contains(position) boxes the int and
            // compares by value. For example, the list [2, 5] highlights rows 2 and 5.
            if (selected_usersList != null && selected_usersList.contains(position)) {
                // Both branches set the background, so a recycled holder never keeps the highlight
                // of the position it showed before.
                holder.select_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list_item_selected));
            } else {
                holder.select_item.setBackgroundColor(Color.TRANSPARENT);
            }
            // Glide loads the image asynchronously into the recycled ImageView, and it shows
            // banner_default when the load fails.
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
     * Deletes the download at position: its file, its downloads row and its playlist entries,
     * then drops the row from the list.
     */
    public void remove(int position) {
        try {
            // An out-of-range position throws here and is caught by the outer catch, so the list,
            // the file and the database all stay unchanged.
            Downloads downloads = list.get(position);
            try {
                // The file is looked up under the songs directory by its dname. A null directory
                // or a missing file skips the delete, and a failure here is caught so the database
                // rows are still removed.
                File dir = new SongsManager(mContext).getSongsDir();
                if (dir != null) {
                    File file = new File(dir, downloads.getDname());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // deleteSong clears this did's playlist entries as well as its downloads row.
            dbh.deleteSong(downloads.getDid());
            // The list shrinks before notifyItemRemoved, so the RecyclerView reads the new
            // getItemCount when it lays out the removal.
            list.remove(position);
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the song at position to the playlist playlistid.
     */
    public void addplaylist(int playlistid, int position) {
        try {
            // Only the did is stored. Adding the same song to a playlist twice creates two
            // playlistchild rows.
            dbh.savePlaylist(playlistid, list.get(position).getDid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These callbacks are for the row buttons. The play and remove callbacks receive the adapter
     * position read at click time, and the favourite callbacks also receive the holder.
     */
    public interface onDownloadItemclick {
        void playDownloadSongClick(int position);

        void removeDownloadSongClick(int position);

        void addFevSongClick(SimpleViewHolder viewHolder, int position);

        void removeFevSongClick(SimpleViewHolder viewHolder, int position);
    }

    /**
     * Holds the views of one view_meditation_category row.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relative1, select_item;
        public ImageView grid_item_image;
        public TextView item_title, category_item_downPlay, category_item_remove;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            relative1 = (RelativeLayout) itemView.findViewById(R.id.relative1);
            select_item = (RelativeLayout) itemView.findViewById(R.id.select_item);
            grid_item_image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            category_item_downPlay = (TextView) itemView.findViewById(R.id.category_item_downPlay);
            category_item_remove = (TextView) itemView.findViewById(R.id.category_item_remove);
        }
    }

    /**
     * Playlist picker rows: each entry's dname in R.layout.listview_item, whose root is a
     * TextView.
     */
    public static class MyAdapter extends ArrayAdapter<Downloads> {
        Context context;
        int layout;
        ArrayList<Downloads> list;

        public MyAdapter(Context context, int layout, ArrayList<Downloads> list) {
            // The same list is given to ArrayAdapter, so getCount and getView read the same
            // entries.
            super(context, layout, list);
            this.context = context;
            this.layout = layout;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when the ListView offers one, and a row is inflated only when
            // it does not.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            }
            // The cast requires the layout root to be a TextView. A different root or a bad
            // position is caught, and the row then keeps whatever text it had.
            try {
                ((TextView) convertView).setText(list.get(position).getDname());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
