/*
 * Caches the image and title views of one category row, so binding code does not repeat
 * findViewById for each item.
 */
package com.raltalix.meditation.sounds.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalix.meditation.sounds.R;

public class HomeCategoryViewHolder extends RecyclerView.ViewHolder {

    public ImageView catImage;
    public TextView catTitle;

    public HomeCategoryViewHolder(View view) {
        super(view);
        catImage = (ImageView) view.findViewById(R.id.img_cat_image);
        catTitle = (TextView) view.findViewById(R.id.txt_cat_title);
    }

    public TextView getCatTitle() {
        return catTitle;
    }

    /**
     * The setters replace only the cached reference, not the view shown in the row.
     */
    public void setCatTitle(TextView catTitle) {
        this.catTitle = catTitle;
    }

    public ImageView getCatImage() {
        return catImage;
    }

    public void setCatImage(ImageView catImage) {
        this.catImage = catImage;
    }

}
