/*
 * Backs one row of the popup. setData replaces the kinds and the chosen index, and binding marks
 * the chosen entry selected so the view's state drawables show it. Every item view shares one
 * ItemEvents object, which reports clicks, key presses and focus gains by adapter position. The
 * chosen index changes only through setData, setSelected and clearSelected; a focused entry
 * becomes the chosen one only if a listener calls setSelected. newItemView and the static
 * focusItem need no adapter instance.
 */
package app.vod.ui.adapters;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ItemEventListener;
import app.util.ViewUtils;

import com.global.video.notime.R;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the filter popup: the names of a list of kinds, each in a focusable text view of a
 * fixed width. One entry is the chosen one; events go to every registered ItemEventListener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public int itemWidth;
    public List<VODKind> kinds;
    public int selectedPosition;
    /**
     * Known only once the adapter is attached; before that, focusItem does nothing.
     */
    public RecyclerView recyclerView;
    public List<ItemEventListener> listeners = new ArrayList<>();
    /**
     * Holds the same list object as listeners, so listeners added later are seen by every view
     * already created.
     */
    public final ItemEvents events = new ItemEvents(listeners);

    public CategoryAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(newItemView(parent, itemWidth, events));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(kinds.get(position).getName());
        // The selected state drives the background drawable and the text colour state list set in
        // newItemView.
        holder.textView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }

    public void addRvItemListener(ItemEventListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void setData(ArrayList<VODKind> datas, int sel) {
        kinds = datas;
        // Not range-checked; an index outside the list just leaves every entry unselected.
        selectedPosition = sel;
        notifyDataSetChanged();
    }

    public VODKind getKind(int position) {
        return kinds == null || position < 0 || position >= kinds.size() ? null : kinds.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelected(int position) {
        // Only the field changes; entries show it after a rebind, such as notifyDataChanged.
        selectedPosition = position;
    }

    public void clearSelected() {
        selectedPosition = -1;
    }

    /** Rebinds the entries in place, so their holders stay reachable by position. */
    public void notifyDataChanged() {
        // With no kinds the range is empty, and nothing is rebound.
        notifyItemRangeChanged(0, getItemCount());
    }

    /** Moves focus to the entry at position, scrolling it into view first when needed. */
    public void focusItem(int position) {
        focusItem(recyclerView, position);
    }

    /** A focusable text view of the given width, wired to the shared listeners. */
    static TextView newItemView(ViewGroup parent, int width, ItemEvents events) {
        TextView v = new TextView(parent.getContext());
        // The width is the fixed itemWidth in pixels; the height fills the row.
        v.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setGravity(android.view.Gravity.CENTER);
        v.setSingleLine(true);
        v.setFocusable(true);
        v.setBackgroundResource(R.drawable.vod_filter_item_bg);
        v.setTextColor(parent.getContext().getResources().getColorStateList(R.color.vod_filter_item_text_color));
        v.setOnClickListener(events);
        v.setOnKeyListener(events);
        v.setOnFocusChangeListener(events);
        return v;
    }

    static void focusItem(final RecyclerView rv, final int position) {
        if (rv == null || position < 0) return;
        // The holder exists only when the entry is laid out. Otherwise the code scrolls to the
        // entry and looks again, once, after the next layout pass.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            ViewUtils.setFocus(holder.itemView, true, true);
            return;
        }
        rv.scrollToPosition(position);
        rv.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
                if (h != null) {
                    ViewUtils.setFocus(h.itemView, true, true);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }

    /** Click, key-down and focus-gain of an entry, passed on with its adapter position. */
    static class ItemEvents implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {
        final List<ItemEventListener> listeners;

        ItemEvents(List<ItemEventListener> listeners) {
            this.listeners = listeners;
        }

        static int position(View v) {
            // The view's parent must be the RecyclerView, as the cast requires; NO_POSITION (-1)
            // comes back when the holder has no adapter position.
            return ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
        }

        @Override
        public void onClick(View v) {
            int position = position(v);
            // Iterates a copy, so listeners may register or remove others while being called.
            for (ItemEventListener l : new ArrayList<>(listeners)) {
                l.onItemClick(v, position);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except key-up is forwarded, and false is returned so normal focus
            // navigation still happens.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                int position = position(v);
                for (ItemEventListener l : new ArrayList<>(listeners)) {
                    l.onItemKey(v, position, event, keyCode);
                }
            }
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus gain is reported; unlike StringAdapter, this leaves the chosen index
            // unchanged.
            if (!hasFocus) return;
            int position = position(v);
            for (ItemEventListener l : new ArrayList<>(listeners)) {
                l.onItemSelected(v, position);
            }
        }
    }
}
