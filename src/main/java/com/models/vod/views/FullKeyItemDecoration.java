/*
 * Adds a right and bottom gap to every RecyclerView item, picking one of two dimension pairs with
 * the isFullMode flag; the flag starts false, so the T9 pair applies until setFullMode(true).
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;

public class FullKeyItemDecoration extends RecyclerView.ItemDecoration {
    public int leftOffsetFull, bottomOffsetFull;
    public int leftOffsetT9, bottomOffsetT9;
    public boolean isFullMode;

    public FullKeyItemDecoration(Context context) {
        Resources resources = context.getResources();
        leftOffsetFull = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_full);
        bottomOffsetFull =(int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_full);
        leftOffsetT9 = (int) resources.getDimension(R.dimen.vod_full_key_left_offset_t9);
        bottomOffsetT9 = (int) resources.getDimension(R.dimen.vod_full_key_bottom_offset_t9);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The values named left offset go on the right edge. Example: with leftOffsetFull 10 and
        // bottomOffsetFull 6 in full mode, each item gains 10 on the right and 6 below.
        if(isFullMode) {
            outRect.right = outRect.right + leftOffsetFull;
            outRect.bottom = outRect.bottom + bottomOffsetFull;
        } else {
            outRect.right = outRect.right + leftOffsetT9;
            outRect.bottom = outRect.bottom + bottomOffsetT9;
        }
    }

    /**
     * Only stores the flag; offsets already measured stay in place until the RecyclerView lays its
     * items out again.
     */
    public void setFullMode(boolean isFullMode) {
        this.isFullMode = isFullMode;
    }
}
