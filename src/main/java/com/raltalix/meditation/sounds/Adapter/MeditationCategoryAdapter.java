/*
 * Shows two lists as one RecyclerView list. Downloaded items take positions 0 to
 * list_download.size()-1, and the not-downloaded items follow, offset by that size.
 * getItemViewType chooses the holder kind from the position, and the matching configure method
 * fills in the name, image and button labels. Button taps go to an OnItemClickListener, which is
 * kept in a static field and handed to each holder when it is created.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raltalix.meditation.sounds.Model.Feed_Category_Meditation_Data;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.Utils;
import com.raltalix.meditation.sounds.ViewHolder.MeditationCategoryViewHolder;
import com.raltalix.meditation.sounds.ViewHolder.MeditationCategoryViewHolderDownload;
import com.bumptech.glide.Glide;

import java.util.List;

public class MeditationCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Positions index list_download first, then list_without_download, and getItemCount is the sum
     * of their sizes.
     */
    List<Feed_Category_Meditation_Data> list_without_download, list_download;
    Activity mContext;
    private static final String TAG = "``adapter";
    /**
     * Holds the image URL built by the most recent bind of either kind; every bind overwrites it.
     */
    String getImageName;
    /**
     * Static, so a listener set through any instance is shared by every instance of this adapter.
     */
    private static OnItemClickListener mListener;
    final int VIEW_TYPE_DOWNLOAD = 0;
    final int VIEW_TYPE_WITHOUT_DOWNLOAD = 1;

    public MeditationCategoryAdapter(Activity context, List<Feed_Category_Meditation_Data> feedGridCategory,List<Feed_Category_Meditation_Data> savedFeedGridCategory) {
        list_without_download = feedGridCategory;
        list_download  = savedFeedGridCategory;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type but VIEW_TYPE_DOWNLOAD, including -1, builds the plain holder, and both inflate
        // the same layout.
        if (viewType == VIEW_TYPE_DOWNLOAD) {
            return new MeditationCategoryViewHolderDownload(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meditation_category, null), mListener);
        } else  {
            return new MeditationCategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_meditation_category, null), mListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof MeditationCategoryViewHolder) {
                try {
                    MeditationCategoryViewHolder grid_category_viewHolder = (MeditationCategoryViewHolder) holder;
                    configureViewHolderCategory(grid_category_viewHolder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }if (holder instanceof MeditationCategoryViewHolderDownload) {
                try {
                    MeditationCategoryViewHolderDownload grid_category_viewHolder = (MeditationCategoryViewHolderDownload) holder;
                    configureViewHolderCategoryDownload(grid_category_viewHolder, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holders receive mListener's value when they are created. Holders created before this call
     * keep the old value (possibly null), so the listener must be set before the list creates its
     * rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void configureViewHolderCategory(MeditationCategoryViewHolder grid_category_viewHolder, int position) {
        try {
            // Converts the adapter position to a non-download index by subtracting the download
            // count; with 2 downloads, position 2 reads list_without_download[0]. An index out of
            // range throws, and the outer catch leaves the row unbound.
            final Feed_Category_Meditation_Data feedCategoryProData = list_without_download.get(position - list_download.size());
            if(list_download.size()>0) {
                // The first non-download row, where the position equals the download count, shows
                // relativeLayout and gets a 30-pixel top margin on select_item. For example, with
                // 3 downloads this is position 3.
                if (position == list_download.size()) {
                    grid_category_viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                    // Margins are changed only on API levels above JELLY_BEAN_MR1 (17); on older
                    // devices select_item keeps whatever params it already has.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // New params replace the inflated ones, so any RelativeLayout rules the
                        // layout gave select_item are dropped.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 30, 0, 0);// set the margins left top right
                        grid_category_viewHolder.select_item.setLayoutParams(layoutParams);
                        grid_category_viewHolder.select_item.requestLayout();
                    }
                } else {
                    // Holders are recycled, so this hides the header and zeroes the margin again
                    // on a holder that may previously have shown the first non-download row.
                    grid_category_viewHolder.relativeLayout.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 0, 0, 0);// set the margins left top right
                        grid_category_viewHolder.select_item.setLayoutParams(layoutParams);
                        grid_category_viewHolder.select_item.requestLayout();
                    }
                }
            }else{
                // With no downloads the header row is never shown.
                grid_category_viewHolder.relativeLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 0);// set the margins left top right
                    grid_category_viewHolder.select_item.setLayoutParams(layoutParams);
                    grid_category_viewHolder.select_item.requestLayout();
                }
            }

            if (feedCategoryProData != null) {
                try {
                    final String url = Utils.URI + "meditation_images/";

                    grid_category_viewHolder.getItemName().setText(feedCategoryProData.getItemName());
                    getImageName = url + feedCategoryProData.getItemImage();
                    Glide.with(mContext).load(getImageName).centerCrop().error(R.drawable.banner_default).into(grid_category_viewHolder.getGrid_item_image());

                    grid_category_viewHolder.category_item_downPlay.setText("");
                    grid_category_viewHolder.category_item_downPlay.setText("Download");
                    // Downloaded rows set this to "remove"; here it is emptied.
                    grid_category_viewHolder.category_item_remove.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configureViewHolderCategoryDownload(MeditationCategoryViewHolderDownload grid_category_viewHolder, int position) {
        try {
            // Download rows map the position straight to list_download with no offset.
            final Feed_Category_Meditation_Data feedCategoryProData = list_download.get(position);
            if (feedCategoryProData != null) {
                try {
                    final String url = Utils.URI + "meditation_images/";
                    grid_category_viewHolder.getItemName().setText(feedCategoryProData.getItemName());

                    getImageName = url + feedCategoryProData.getItemImage();
                    Glide.with(mContext).load(getImageName).centerCrop().error(R.drawable.banner_default).into(grid_category_viewHolder.getGrid_item_image());
                    grid_category_viewHolder.category_item_downPlay.setText("");
                    grid_category_viewHolder.category_item_downPlay.setText("play");
                    grid_category_viewHolder.category_item_remove.setText("remove");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onSongItemDownloadClicked(int position);
        void onSongItemPlayClicked(int position);
        void onSongItemRemoveClicked(int position);
    }

    public interface SnackBarDownload {
        void CustomSnackBarforDownload(String message);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the download count are download rows, and the rest are non-download rows
        // while they fall inside list_without_download. For example, with 2 downloads and 3
        // others, positions 0–1 are download rows and 2–4 are the rest.
        if (list_download.size()>0 && position < list_download.size()) {
            return VIEW_TYPE_DOWNLOAD;
        }else{
            if((position - list_download.size()) < list_without_download.size()){
                return VIEW_TYPE_WITHOUT_DOWNLOAD;
            }else{
                // Reached only for a position beyond both lists, which getItemCount keeps out of
                // range during normal binding.
                return -1;
            }
        }

    }

    @Override
    public int getItemCount() {
        // The total row count is the two list sizes added; an empty pair gives 0 rows.
        return list_without_download.size()+list_download.size();
    }
}
