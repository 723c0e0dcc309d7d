/*
 * Spaces RecyclerView items by adding the week_decoration_r_offset dimension, read once per
 * instance, to the right offset of every item except the last.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.global.video.notime.R;
import com.utils.AppMain;

public class WeekItemDecoration extends RecyclerView.ItemDecoration {
    public int itemSpacing;

    {
        itemSpacing = (int) AppMain.res().getDimension(
                R.dimen.week_decoration_r_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = parent.getAdapter().getItemCount();
        // With 7 items, positions 0 to 5 get the gap and position 6 gets none.
        if (parent.getChildAdapterPosition(view) != (itemCount - 1)) {
            outRect.right += itemSpacing;
        }
    }
}
