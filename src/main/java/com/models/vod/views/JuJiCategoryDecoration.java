/*
 * Adds a fixed right gap, read once from a dimension resource, after every item of a horizontal
 * category list.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

public class JuJiCategoryDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset;

    public JuJiCategoryDecoration(Context context) {
        rightOffset = (int) context.getResources()
                .getDimension(R.dimen.vod_juji_category_right_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item gets the gap, the last one included, on top of whatever the base class set.
        outRect.right = outRect.right + rightOffset;
    }
}
