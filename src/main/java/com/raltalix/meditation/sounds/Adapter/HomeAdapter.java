/*
 * Binds a mixed home-screen list into a RecyclerView. Positions holding a Feed_Home_Image array
 * become one banner row, whose pages are handed to a BannerAdapter. Other positions become
 * category rows showing a title in a custom font and an image. Tapping a category sets
 * MainActivity's static tagid and fragment, then replaces frame_container with
 * HomeCategoryFragmentNew.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;
import com.raltalix.meditation.sounds.MainActivity;
import com.raltalix.meditation.sounds.Model.Feed_Home_Data;
import com.raltalix.meditation.sounds.Model.Feed_Home_Image;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.Utils;
import com.raltalix.meditation.sounds.ViewHolder.HomeBannerViewHolder;
import com.raltalix.meditation.sounds.ViewHolder.HomeCategoryViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the home slider and categories. A Feed_Home_Image[] element is the slider row; every other
 * item must be a Feed_Home_Data, because binding casts without checking and a wrong type is only
 * logged.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns IMAGE (0) for slider arrays and USER (1) for anything else,
     * including null entries.
     */
    private final int USER = 1;
    private final int IMAGE = 0;
    FragmentActivity mContext;
    private List<Object> homeDataList;
    String url = Utils.URI + "meditation_images/";

    public HomeAdapter(List<Object> homeDataList, FragmentActivity mContext) {
        this.homeDataList = homeDataList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The slider row has its own layout and holder; every other row is a category.
        if (viewType == IMAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_banner, parent, false);
            return new HomeBannerViewHolder(view);
        }
        // Unlike the banner row, this is inflated with a null parent, so the root's layout
        // parameters are not resolved against the RecyclerView.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_category, null);
        return new HomeCategoryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The test is on the array type, so a null entry becomes a category row;
        // configureViewHolderData then casts null and skips it.
        return homeDataList.get(position) instanceof Feed_Home_Image[] ? IMAGE : USER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Branches on the holder class rather than the view type. Each holder class comes from
            // exactly one branch of onCreateViewHolder.
            if (holder instanceof HomeBannerViewHolder) {
                configureViewHolderBanner((HomeBannerViewHolder) holder, position);
                return;
            }
            HomeCategoryViewHolder categoryViewHolder = (HomeCategoryViewHolder) holder;
            configureViewHolderData(categoryViewHolder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the slider pages to a BannerAdapter; empty slots of the four-entry array are skipped.
     */
    private void configureViewHolderBanner(HomeBannerViewHolder bannerHolder, int position) {
        // Each non-null page adds one entry to each of the three lists, which keeps them the same
        // length and aligned by index. For example, pages [A, null, B] give two banner pages.
        ArrayList<String> images = new ArrayList<>(), names = new ArrayList<>(), ids = new ArrayList<>();
        for (Feed_Home_Image page : (Feed_Home_Image[]) homeDataList.get(position)) {
            if (page != null) {
                images.add(page.getPg_image());
                names.add(page.getPg_name());
                ids.add(page.getPg_id());
            }
        }
        // A new BannerAdapter is built on every bind, so a recycled banner row gets fresh pages.
        // The indicator is attached after the pager has its adapter.
        bannerHolder.getViewPager().setAdapter(new BannerAdapter(mContext, images, names, ids));
        bannerHolder.circleIndicator.setViewPager(bannerHolder.getViewPager());
    }

    private void configureViewHolderData(HomeCategoryViewHolder categoryHolder, final int position) {
        final Feed_Home_Data feed_home_data = (Feed_Home_Data) homeDataList.get(position);
        if (feed_home_data != null) {
            try {
                final String imageName = feed_home_data.getBanner();
                // The font is loaded from assets on every bind. If loading throws, the catch below
                // skips the rest of this row's binding, including the title and image.
                final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Limerick-Regular.ttf");
                categoryHolder.catTitle.setText(feed_home_data.getMt_name());
                categoryHolder.catTitle.setTypeface(typeface);
                // The image URL is the meditation_images prefix plus the banner name. Glide shows
                // banner_default if the load fails.
                Glide.with(mContext).load(url + imageName).fitCenter().centerCrop().error(R.drawable.banner_default).into(categoryHolder.catImage);
                //on click
                categoryHolder.catImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Bundle args = new Bundle();
                            args.putString("indexName", feed_home_data.getMt_name());
                            args.putString("index", feed_home_data.getMt_id());
                            // Unlike the slider click, this also passes the full image URL built
                            // above, as bgImage.
                            args.putString("bgImage", url + imageName);
                            // Clears pgid and sets tagid to the category id, the reverse of
                            // BannerAdapter's click.
                            MainActivity.pgid = null;
                            MainActivity.tagid = feed_home_data.getMt_id();
                            MainActivity.fragment = new HomeCategoryFragmentNew();
                            MainActivity.fragment.setArguments(args);
                            mContext.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, MainActivity.fragment, MainActivity.fragment.getClass().getName()).addToBackStack(MainActivity.fragment.getClass().getName()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != homeDataList ? homeDataList.size() : 0);
    }


}
