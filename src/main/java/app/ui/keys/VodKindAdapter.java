/*
 * Drives a RecyclerView of category labels, where each item view is a SuperTextView showing a
 * VODKind name. setKinds swaps in the new data and posts a runnable that either selects the
 * requested category through selectPosition or, when the parent blocks descendant focus, only
 * restores the old label's color. Selection is shown through text color and ViewUtils.setFocus.
 * restoreTextColor returns the label at selectedPosition to normalColor, and highlightSelected
 * paints it white. Shared click, key and focus listeners forward events with the item's adapter
 * position to the registered ItemEventListeners. unbindListeners cuts the listeners off from the
 * adapter.
 */
package app.ui.keys;

import app.util.ViewUtils;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ItemEventListener;
import com.coorchice.library.SuperTextView;
import com.global.video.notime.R;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 * 选择条 item 适配器
 * </PRE>
 */
public class VodKindAdapter extends RecyclerView.Adapter<VodKindAdapter.KindViewHolder> {

    public RecyclerView recyclerView;
    public ViewGroup parentView;

    public List<VODKind> kinds;
    /**
     * Starts at 0, not -1, because nothing clears it. restoreTextColor and highlightSelected act
     * on whichever holder sits at this index.
     */
    public int selectedPosition;
    /**
     * Cached size of kinds, updated only by setKinds. It is 0 until then, so no bind reads a null
     * list.
     */
    public int itemCount;
    /**
     * Kept equal to itemListeners.size(). The dispatch loops iterate by index up to it.
     */
    public int listenerCount;
    /**
     * Resolved once from vod_main_kind_text_color and used both when binding and by
     * restoreTextColor.
     */
    public int normalColor;

    public LayoutInflater inflater;
    public List<ItemEventListener> itemListeners;

    public KindViewHolder selectedHolder;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;

    public VodKindAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // parentView is read later in setKinds' posted runnable, so the RecyclerView needs a
        // parent when this constructor runs.
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.inflater = LayoutInflater.from(recyclerView.getContext());

        this.unbindListeners();

        // One instance of each listener serves every label. Each reaches the adapter through its
        // owner field.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList<>();

        normalColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    public KindViewHolder inflateHolder(ViewGroup parent) {
        return new KindViewHolder(inflater.inflate(R.layout.vod_main_kind_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(KindViewHolder holder, int position) {
        VODKind kind = kinds.get(position);
        holder.label.setText(kind.getName());
        // A recycled holder may still carry another row's highlight.
        holder.label.setTextColor(normalColor);
        if (holder.label != null) {
            // The label is the item view itself, so the listeners cover the whole row.
            holder.label.setOnClickListener(clickListener);
            holder.label.setOnFocusChangeListener(focusListener);
            holder.label.setOnKeyListener(keyListener);
        }
    }

    @Override
    public VodKindAdapter.KindViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup);
    }

    /**
     * 增加列表项点击监听
     *
     * @param lsn 事件监听
     */
    public void addRvItemListener(ItemEventListener lsn) {
        if (lsn != null && itemListeners != null) {
            // indexOf uses equals, so a listener that is already registered is not added again.
            if (itemListeners.indexOf(lsn) < 0) {
                itemListeners.add(lsn);
                listenerCount++;
            }
        }
    }

    /**
     * 删除事件监听
     *
     * @param lsn 事件监听
     */
    public void delVodKindListener(ItemEventListener lsn) {
        if (lsn != null && itemListeners != null) {
            // Removing a null listener or one that is not registered leaves the list and
            // listenerCount untouched.
            if (itemListeners.indexOf(lsn) >= 0) {
                itemListeners.remove(lsn);
                listenerCount--;
            }
        }
    }

    /**
     * 释放引用
     */
    public void release() {
        // Once the RecyclerView is gone, setKinds, selectPosition, restoreTextColor and
        // highlightSelected would all fail on it.
        recyclerView = null;
        inflater = null;
        unbindListeners();
    }

    /**
     * 取消监听
     */
    public final void unbindListeners() {
        // Clearing owner makes each listener still attached to a label return early.
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        if (focusListener != null) {
            focusListener.owner = null;
            focusListener = null;
        }
    }

    /**
     * 获取当前选择的index
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 设置当前的选择位置
     *
     * @param position key
     */
    public void setSelectedPosition(int position) {
        // Reverts the old label before the index changes, because restoreTextColor finds its
        // holder by selectedPosition. The new position is not highlighted here.
        restoreTextColor();
        this.selectedPosition = position;
    }

    /**
     * 取出指定cate
     *
     * @param position 分类的位置
     */
    public VODKind getKind(int position) {
        try {
            // Returns null instead of throwing for a null list or an index outside 0..size-1.
            return kinds.get(position);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 设置分区集合数据
     *
     * @param datas            数据源
     * @param needSelectedPost 需要选择的位置
     */
    public void setKinds(ArrayList<VODKind> datas, final int needSelectedPost) {
        // The previous list is cleared in place.
        if (kinds != null) {
            kinds.clear();
            kinds = null;
        }

        // The caller's list is kept without a copy, so it is the list cleared by the next setKinds
        // call.
        this.kinds = datas;
        itemCount = kinds == null ? 0 : kinds.size();

        notifyDataSetChanged();

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (itemCount > 0) {
                    // With focus blocked, only the old label loses its highlight, and no new label
                    // is focused.
                    if (parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        restoreTextColor();
                    } else {
                        selectPosition(needSelectedPost);
                    }
                }
                // Assigned after the branch, so restoreTextColor and selectPosition's comparison
                // still see the previous index. For example, with previous 2 and requested 5,
                // label 2 reverts to normalColor, label 5 is passed to applySelected, and then
                // selectedPosition becomes 5.
                selectedPosition = needSelectedPost;
            }
        });
    }

    /**
     * 选择指定位置的项
     *
     * @param position key
     */
    public void selectPosition(final int position) {
        // Out-of-range positions are ignored. For example, with 6 kinds, 6 and -1 both return
        // here.
        if (position < 0 || position >= itemCount) {
            return;
        }

        // Reselecting the current index keeps its color; any other index first reverts the old
        // label.
        if (position != selectedPosition) restoreTextColor();
        // Only holders currently laid out are found, so an off-screen position gives null.
        selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // When no holder comes back, scrollToPosition(position) runs and the lookup is retried in a posted
        // runnable. If the retry fails, nothing changes.
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedPosition = position;
                        selectedHolder.applySelected(true);
                    }
                }
            });
        } else {
            selectedPosition = position;
            selectedHolder.applySelected(true);
        }
    }

    /**
     * 恢复分类文字的颜色
     */
    public void restoreTextColor() {
        // For an off-screen index or -1 there is no holder, and nothing changes.
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.label.setTextColor(normalColor);
        }
    }

    /**
     * 高亮当前类型
     */
    public void highlightSelected() {
        KindViewHolder holder = (KindViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            // White text plus applySelected marks the current category without moving
            // selectedPosition.
            holder.label.setTextColor(Color.WHITE);
            holder.applySelected(true);
        }
    }

    public static class KindViewHolder extends RecyclerView.ViewHolder {
        public SuperTextView label;

        public KindViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a SuperTextView, or this cast fails on inflate.
            label = (SuperTextView) itemView;
        }

        //聚焦或失去焦点后的UI处理
        public void applySelected(boolean value) {
            // The second argument follows the selection flag, so applySelected(false) would pass
            // false too.
            ViewUtils.setFocus(label, value, true);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public VodKindAdapter owner;

        public ClickListener(VodKindAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) return;

            try {
                // A view with no adapter position yields RecyclerView.NO_POSITION (-1). An
                // exception from any listener ends the loop silently.
                int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                int count = owner.listenerCount;
                for (int i = 0; i < count; i++) {
                    owner.itemListeners.get(i).onItemClick(v, currentPosition);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public VodKindAdapter owner;

        public KeyListener(VodKindAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Everything except ACTION_UP reaches the listeners, so they see key-down and repeats
            // but not releases.
            if (event.getAction() != KeyEvent.ACTION_UP && owner != null) {
                try {
                    int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i++) {
                        owner.itemListeners.get(i).onItemKey(v, currentPosition, event, keyCode);
                    }
                } catch (Exception e) {
                }
            }
            // Returns false, so the key still gets the view's default handling.
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public VodKindAdapter owner;

        public FocusListener(VodKindAdapter owner) {
            this.owner = owner;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) return;

            // Only gains are forwarded, and the label's look is left unchanged here; colors change
            // only through selectPosition, restoreTextColor and highlightSelected.
            if (hasFocus) {
                try {
                    int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i++) {
                        owner.itemListeners.get(i).onItemSelected(v, currentPosition);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
