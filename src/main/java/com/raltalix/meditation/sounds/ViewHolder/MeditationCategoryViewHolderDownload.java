/*
 * Caches the views of one downloaded-song row and routes two clicks to the adapter's listener.
 * Remove goes to onSongItemRemoveClicked, and the download/play text goes to
 * onSongItemPlayClicked, each with the row's adapter position. The listener is a static field, so
 * it is not bound to a single holder. Every row, including ones created earlier, reports to the
 * listener passed to the most recently constructed holder.
 */
package com.raltalix.meditation.sounds.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Adapter.MeditationCategoryAdapter;
import com.raltalix.meditation.sounds.R;

public class MeditationCategoryViewHolderDownload extends RecyclerView.ViewHolder {
    /**
     * Static and shared by all instances. It is overwritten on every construction.
     */
    private static MeditationCategoryAdapter.OnItemClickListener mListener;
    private TextView itemName, itemTime;
    public ImageView grid_item_image;
    private RelativeLayout select_item;
    public TextView category_item_time, category_item_downPlay, category_item_remove;

    public MeditationCategoryViewHolderDownload(View itemView, MeditationCategoryAdapter.OnItemClickListener mListener) {
        super(itemView);
        // This assignment replaces the listener for every existing holder, not just this one.
        MeditationCategoryViewHolderDownload.mListener = mListener;
        grid_item_image = (ImageView) itemView.findViewById(R.id.grid_item_image);
        select_item = (RelativeLayout) itemView.findViewById(R.id.select_item);
        itemName = (TextView) itemView.findViewById(R.id.item_title);
        category_item_time = (TextView) itemView.findViewById(R.id.category_item_time);
        category_item_downPlay = (TextView) itemView.findViewById(R.id.category_item_downPlay);
        category_item_remove = (TextView) itemView.findViewById(R.id.category_item_remove);
        category_item_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the click happens, so it reflects the row's current
                // place in the adapter.
                MeditationCategoryViewHolderDownload.mListener.onSongItemRemoveClicked(getAdapterPosition());
            }
        });

        category_item_downPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike MeditationCategoryViewHolder, this text triggers play rather than
                // download.
                MeditationCategoryViewHolderDownload.mListener.onSongItemPlayClicked(getAdapterPosition());
            }
        });
    }

    public ImageView getGrid_item_image() {
        return grid_item_image;
    }

    public void setGrid_item_image(ImageView grid_item_image) {
        this.grid_item_image = grid_item_image;
    }

    public RelativeLayout getSelect_item() {
        return select_item;
    }

    public void setSelect_item(RelativeLayout select_item) {
        this.select_item = select_item;
    }

    public TextView getItemName() {
        return itemName;
    }

    public void setItemName(TextView itemName) {
        this.itemName = itemName;
    }

    public TextView getItemTime() {
        return itemTime;
    }

    public void setItemTime(TextView itemTime) {
        this.itemTime = itemTime;
    }
}
