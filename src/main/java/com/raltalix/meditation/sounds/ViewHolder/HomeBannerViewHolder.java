/*
 * Looks up the home banner row's views once by id: a ViewPager, its circle indicator and four card
 * buttons. This way binding code can reach them directly.
 */
package com.raltalix.meditation.sounds.ViewHolder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltalix.meditation.sounds.R;

import me.relex.circleindicator.CircleIndicator;

public class HomeBannerViewHolder extends RecyclerView.ViewHolder {
    public CardView btnRelaxing, btnSleep, btnRiver, btnDeepHealing;
    public CircleIndicator circleIndicator;
    Context context;
    ViewPager viewPager;

    public HomeBannerViewHolder(View itemView) {
        super(itemView);
        viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        circleIndicator = (CircleIndicator) itemView.findViewById(R.id.circleIndicator);



        btnRelaxing = (CardView) itemView.findViewById(R.id.cbtn_relaxing);
        btnSleep = (CardView) itemView.findViewById(R.id.cbtn_sleep);
        btnRiver = (CardView) itemView.findViewById(R.id.cbtn_river);
        btnDeepHealing = (CardView) itemView.findViewById(R.id.cbtn_deepHeaing);
    }

    /**
     * Returns the ViewPager from the constructor unless setViewPager replaced it.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Only the stored reference changes. The ViewPager inside itemView's layout is not moved or
     * replaced.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
