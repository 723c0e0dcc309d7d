/*
 * Reads a gap once from a dimension resource at construction and adds it to each item's right
 * offset in getItemOffsets, on top of what the base call set.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

/**
 * Adds a fixed right gap after every entry of a filter row.
 */
public class VodFilterCategoryItemDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset;

    public VodFilterCategoryItemDecoration(Context context) {
        // getDimension gives pixels as a float and the cast truncates, so 12.75 px becomes 12.
        rightOffset = (int) context.getResources()
                .getDimension(R.dimen.vod_filter_category_item_right_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds to outRect.right instead of replacing it, so any offset set by the base call is
        // kept.
        outRect.right = outRect.right + rightOffset;
    }
}
