/*
 * Adds the same right and bottom gap, read from dimension resources, to every item of a grid-style
 * list.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

public class JuJiItemDecoration extends RecyclerView.ItemDecoration {
    public int rightOffset, bottomOffset;
    public int spanCount;

    public JuJiItemDecoration(Context context, int spanCount) {
        Resources resources = context.getResources();
        this.spanCount = spanCount;
        rightOffset = (int) resources.getDimension(R.dimen.vod_juji_item_right_offset);
        bottomOffset = (int) resources.getDimension(R.dimen.vod_juji_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Offsets do not depend on the item's column, so items in the last column also get the
        // right gap.
        outRect.right = outRect.right + rightOffset;
        outRect.bottom = outRect.bottom + bottomOffset;
    }
}
