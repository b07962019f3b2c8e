/*
 * Sets grid span sizes: positions divisible by HomeCategoryFragmentNew.spancount take the span
 * passed in, and all others take one; with spancount 3, these are positions 0, 3 and 6.
 */
package com.raltalix.meditation.sounds;

import android.support.v7.widget.GridLayoutManager;

import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;

public class SizeSpan_Item extends GridLayoutManager.SpanSizeLookup{
    int val=0;

    public SizeSpan_Item(int pos)
    {
        val=pos;
    }

    @Override
    public int getSpanSize(int position) {
        return (position % HomeCategoryFragmentNew.spancount == 0) ? val : 1;
    }
}
