/*
 * Supplies the ViewPager pages for the home slider from three parallel lists, read at the same
 * position: image file names, titles and ids. Each page loads its image with Glide from the
 * meditation_images URL. Tapping a page writes its id into MainActivity's static state and swaps
 * in a HomeCategoryFragmentNew on the back stack.
 */
package com.raltalix.meditation.sounds.Adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;
import com.raltalix.meditation.sounds.MainActivity;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    private FragmentActivity context;
    private LayoutInflater inflater;
    /**
     * Indexed by page position. getCount uses only imagePaths, while a click reads homeheadertext
     * and pgid at the same index, so those two must be at least as long as imagePaths.
     */
    private ArrayList<String> imagePaths, homeheadertext, pgid;
    /**
     * Each page URL is this prefix plus the file name; for example "a.jpg" becomes Utils.URI +
     * "meditation_images/a.jpg".
     */
    String urlimage = Utils.URI + "meditation_images/";

    public BannerAdapter(FragmentActivity context, ArrayList<String> imagePaths, ArrayList<String> homeheader_text, ArrayList<String> pgid) {
        this.context = context;
        this.imagePaths = imagePaths;
        this.homeheadertext = homeheader_text;
        this.pgid = pgid;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page's root view as its key object, so that object can be
        // removed from the container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // The inflater is fetched again from the system service for every page, replacing the one
        // built in the constructor.
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.view_banner_adapter, view, false);
        final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.image);
        // If the load fails, Glide shows banner_default. The page is added to the container only
        // if this call does not throw; otherwise the view is still returned but never attached.
        try { Glide.with(context).load(urlimage + imagePaths.get(position)).fitCenter().centerCrop().error(R.drawable.banner_default).into(imgDisplay);
            view.addView(viewLayout);
            //on click listener
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Exactly one of tagid and pgid is set and the other is cleared.
                        // HomeAdapter's category click does the reverse.
                        MainActivity.tagid = null;
                        MainActivity.pgid = pgid.get(position);
                        Bundle args = new Bundle();
                        args.putString("indexName", homeheadertext.get(position));
                        args.putString("index", pgid.get(position));
                        MainActivity.fragment = new HomeCategoryFragmentNew();
                        MainActivity.fragment.setArguments(args);
                        // The fragment replaces whatever is in frame_container and is pushed onto
                        // the back stack under its class name, so Back pops it off again.
                        context.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, MainActivity.fragment, MainActivity.fragment.getClass().getName()).addToBackStack(MainActivity.fragment.getClass().getName()).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches the root view returned by instantiateItem.
        return view.equals(object);
    }
}
