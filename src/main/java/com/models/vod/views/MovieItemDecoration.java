/*
 * Gives every RecyclerView item the same fixed spacing: a gap on its right and a gap below it,
 * both read once from dimension resources.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

public class MovieItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int leftOffset;
    public int bottomOffset;

    public MovieItemDecoration(Context context, int spanCount){
        this.spanCount = spanCount;
        Resources res = context.getResources();
        leftOffset = (int)res.getDimension(R.dimen.vod_main_movie_left_offset);
        bottomOffset = (int)res.getDimension(R.dimen.vod_main_movie_bottom_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildAdapterPosition(view);
        // Adds to whatever the base call left in outRect; the value stored as leftOffset is
        // applied to the item's right edge.
        outRect.right += leftOffset;
        outRect.bottom += bottomOffset;
    }
}
