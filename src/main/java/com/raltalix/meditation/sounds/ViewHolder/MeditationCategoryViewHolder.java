/*
 * Caches the views of one song row in the category list and routes a click on the download/play
 * text to the adapter's listener. The listener receives the row's adapter position, so the adapter
 * decides what to download. Only category_item_downPlay gets a click handler here. itemTime is
 * never looked up in the constructor and holds a view only after setItemTime is called.
 */
package com.raltalix.meditation.sounds.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Adapter.MeditationCategoryAdapter;
import com.raltalix.meditation.sounds.R;

public class MeditationCategoryViewHolder extends RecyclerView.ViewHolder {
    public TextView itemName, itemTime, category_item_time, category_item_downPlay,
            category_item_remove;
    public ImageView grid_item_image;
    public RelativeLayout select_item, relativeLayout;
    /**
     * Each holder keeps its own listener, so different adapters can share this row type without
     * affecting each other.
     */
    private MeditationCategoryAdapter.OnItemClickListener mListener;

    public MeditationCategoryViewHolder(View itemView, final MeditationCategoryAdapter.OnItemClickListener mListener) {
        super(itemView);
        grid_item_image = (ImageView) itemView.findViewById(R.id.grid_item_image);
        itemName = (TextView) itemView.findViewById(R.id.item_title);
        category_item_time = (TextView) itemView.findViewById(R.id.category_item_time);
        category_item_downPlay = (TextView) itemView.findViewById(R.id.category_item_downPlay);
        category_item_remove = (TextView) itemView.findViewById(R.id.category_item_remove);

        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative1);
        select_item = (RelativeLayout) itemView.findViewById(R.id.select_item);
        this.mListener = mListener;
        category_item_downPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it follows the row
                // after inserts or removals. RecyclerView returns NO_POSITION (-1) when the holder
                // is not currently tied to an adapter item.
                MeditationCategoryViewHolder.this.mListener.onSongItemDownloadClicked(getAdapterPosition());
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
