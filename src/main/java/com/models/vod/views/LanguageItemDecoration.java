/*
 * Adds a bottom gap, read once from a dimension resource, under every item of the vertical
 * language list.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

public class LanguageItemDecoration extends RecyclerView.ItemDecoration {
    public int bottomOffset;

    public LanguageItemDecoration(Context context) {
        bottomOffset = (int) context.getResources()
                .getDimension(R.dimen.vod_language_item_bottom_offset);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The gap is added to the existing bottom, so the last item also gets it.
        outRect.bottom = outRect.bottom + bottomOffset;
    }
}
