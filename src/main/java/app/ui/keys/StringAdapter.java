/*
 * Drives a RecyclerView of text rows for D-pad use. setItems replaces the data and, after the next
 * layout, either highlights and focuses the selected row or restores its normal colour, depending
 * on whether the parent blocks focus. The three listener objects are created once and bound to
 * every row. Each reports the row's adapter position to a copy of the listener list, and the focus
 * listener also records that position as the selection. release cuts the listeners' link to the
 * adapter, so later events and posted tasks do nothing.
 */
package app.ui.keys;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ItemEventListener;
import app.util.ViewUtils;

import com.global.video.notime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of plain text entries with one selected row, built like the category bar: the item
 * view is the label, and one shared click, key and focus listener forwards events to every
 * registered ItemEventListener.
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder> {

    public RecyclerView recyclerView;
    /**
     * Taken once from the recycler view's parent at construction; its descendant focusability
     * decides in setItems whether the selection gets focus.
     */
    public ViewGroup parentView;

    public List<String> items;
    public int selectedPosition;
    /**
     * Cached by setItems, so getItemCount does not see changes made to the list without calling
     * setItems.
     */
    public int itemCount;
    public int normalColor;

    public LayoutInflater inflater;
    public List<ItemEventListener> itemListeners;

    /**
     * One instance each, shared by all rows; each holds the adapter as owner so release can detach
     * it.
     */
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;

    public StringAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList<>();
        normalColor = recyclerView.getContext().getResources().getColor(R.color.vod_main_kind_text_color);
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout's root must be a TextView, because StringViewHolder casts the item view to
        // one.
        return new StringViewHolder(inflater.inflate(R.layout.vod_main_kind_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        holder.label.setText(items.get(position));
        // Every bind resets the colour, so a recycled row that was highlighted loses its white
        // text; only highlight sets it again.
        holder.label.setTextColor(normalColor);
        holder.label.setOnClickListener(clickListener);
        holder.label.setOnFocusChangeListener(focusListener);
        holder.label.setOnKeyListener(keyListener);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void addRvItemListener(ItemEventListener lsn) {
        // Duplicates are ignored, and after release the list is null, so new listeners are
        // dropped.
        if (lsn != null && itemListeners != null && itemListeners.indexOf(lsn) < 0) {
            itemListeners.add(lsn);
        }
    }

    /**
     * Replaces the entries. Once laid out, the selected row is focused when its column may take
     * focus, and shown unhighlighted otherwise.
     */
    public void setItems(ArrayList<String> datas, final int needSelectedPos) {
        this.items = datas;
        itemCount = items == null ? 0 : items.size();
        selectedPosition = needSelectedPos;
        notifyDataSetChanged();

        // Posted so it runs after the layout started by notifyDataSetChanged has created the row
        // holders; the check below covers an empty list or a release in between.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (itemCount <= 0 || recyclerView == null) return;
                if (parentView.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                    loseFocus();
                } else {
                    requestSelectedFocus();
                }
            }
        });
    }

    /** Gives the selected row its normal text colour. */
    public void loseFocus() {
        StringViewHolder holder = (StringViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.label.setTextColor(normalColor);
        }
    }

    /** Highlights the selected row and moves focus to it, after scrolling it into view if needed. */
    public void requestSelectedFocus() {
        final int position = selectedPosition;
        // Example: with itemCount 3, a selection of 3 or -1 returns without effect.
        if (position < 0 || position >= itemCount) return;
        StringViewHolder holder = (StringViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            highlight(holder);
        } else {
            // The row is not laid out yet. Scrolling creates it on the next layout, so the lookup
            // is retried in a posted task with the captured position, even if the selection
            // changes meanwhile.
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView == null) return;
                    StringViewHolder h = (StringViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (h != null) {
                        highlight(h);
                    }
                }
            });
        }
    }

    private void highlight(StringViewHolder holder) {
        holder.label.setTextColor(Color.WHITE);
        // Requesting focus fires FocusListener, which stores the position as selected and tells
        // every ItemEventListener.
        ViewUtils.setFocus(holder.label, true, true);
    }

    /** Drops the recycler view and the listeners; nothing may be called on the adapter afterwards. */
    public void release() {
        recyclerView = null;
        inflater = null;
        if (itemListeners != null) {
            itemListeners.clear();
            itemListeners = null;
        }
        // With owner null, each listener returns at once, so events from rows still on screen
        // reach no one.
        clickListener.owner = null;
        keyListener.owner = null;
        focusListener.owner = null;
    }

    public static class StringViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public StringViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public StringAdapter owner;

        public ClickListener(StringAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) return;
            // May give NO_POSITION (-1), which is passed on to the listeners as is.
            int position = owner.recyclerView.getChildAdapterPosition(v);
            // Iterates a copy, so a listener may add or remove listeners during the call without
            // breaking the loop.
            for (ItemEventListener l : new ArrayList<>(owner.itemListeners)) {
                l.onItemClick(v, position);
            }
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public StringAdapter owner;

        public KeyListener(StringAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP && owner != null) {
                int position = owner.recyclerView.getChildAdapterPosition(v);
                for (ItemEventListener l : new ArrayList<>(owner.itemListeners)) {
                    l.onItemKey(v, position, event, keyCode);
                }
            }
            // Returns false for every key, so the default focus movement still follows once the
            // listeners have run.
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public StringAdapter owner;

        public FocusListener(StringAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null || !hasFocus) return;
            int position = owner.recyclerView.getChildAdapterPosition(v);
            // Stored before the listeners run, so they already see the new selection.
            owner.selectedPosition = position;
            for (ItemEventListener l : new ArrayList<>(owner.itemListeners)) {
                l.onItemSelected(v, position);
            }
        }
    }
}
