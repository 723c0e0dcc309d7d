/*
 * Lays out an on-screen search keyboard in a RecyclerView, one cell per string in keys, using
 * either a full or a T9 layout. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates whatever id getItemViewType returned. One click, key and focus
 * listener is shared by every cell; each maps the cell view back to its adapter position and
 * forwards the event to every registered ItemEventListener. selectItem moves focus to a key by
 * position, retrying in a posted task when the cell is not yet available.
 */
package app.ui.keys;

import com.utils.AppUtils;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ItemEventListener;
import com.coorchice.library.SuperTextView;
import com.global.video.notime.R;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyAdapter extends RecyclerView.Adapter<SearchKeyAdapter.KeyViewHolder> {

    /**
     * Key labels in display order; "del" and "empty" are command keys drawn as icons.
     */
    public String[] keys;
    /**
     * Length of keys cached by setKeys, 0 when keys is null.
     */
    public int itemCount;

    public boolean fullKeyboard;
    public LayoutInflater layoutInflater;
    public RecyclerView recyclerView;
    public ClickListener clickListener;
    public KeyListener keyListener;

    public FocusListener focusListener;
    public KeyViewHolder selectedHolder;
    /**
     * Position set by setSelectedIndex or by a successful selectItem; getSelectedKey reads it, and
     * it is 0 until set.
     */
    public int selectedIndex;

    public List<ItemEventListener> rvItemListeners;
    /**
     * Mirrors rvItemListeners.size(); the listener classes loop up to this count, so it must
     * change together with the list.
     */
    public int listenerCount;

    public SearchKeyAdapter(RecyclerView rv) {
        recyclerView = rv;
        layoutInflater = LayoutInflater.from(recyclerView.getContext());
        if (this.clickListener != null) {
            this.clickListener.owner = null;
            this.clickListener = null;
        }
        if (this.keyListener != null) {
            this.keyListener.owner = null;
            this.keyListener = null;
        }
        if (this.focusListener != null) {
            this.focusListener.owner = null;
            this.focusListener = null;
        }
        // Each listener keeps a back reference to this adapter in owner; with owner null it
        // ignores every event.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        rvItemListeners = new ArrayList<>();
    }

    /**
     * Replaces the whole key set and rebinds every cell; changing fullKeyboard also changes the
     * view type, so cells are inflated from the other layout.
     */
    public void setKeys(String keys[], boolean fullKeyboard) {
        this.keys = keys;
        this.fullKeyboard = fullKeyboard;
        itemCount = this.keys == null ? 0 : this.keys.length;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return fullKeyboard ? R.layout.vod_search_key_full_item : R.layout.vod_search_key_t9_item;
    }

    /**
     * resId is the layout id returned by getItemViewType.
     */
    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int resId) {
        return new KeyViewHolder(this.layoutInflater.inflate(resId, parent, false));
    }

    @Override
    public void onBindViewHolder(KeyViewHolder holder, int position) {
        final String key = keys[position];

        SuperTextView stv = (SuperTextView)holder.itemView;
        // Only the exact labels "del" and "empty" switch the cell to an icon; every other label
        // turns the icon off and shows its text.
        if (key.equals("del")) {
            stv.setShowState(true);
            stv.setDrawable(R.drawable.search_backspace);
        } else if (key.equals("empty")) {
            stv.setShowState(true);
            stv.setDrawable(R.drawable.search_clear);
        } else {
            stv.setShowState(false);
            stv.setText(key);
        }

        // These are shared instances, which is why each one looks up the cell's position from the
        // view when an event arrives.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnFocusChangeListener(focusListener);
        holder.itemView.setOnKeyListener(keyListener);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }
    /**
     * Out-of-range positions are ignored. When the cell exists it is focused at once; otherwise
     * the list scrolls to it and the lookup is retried in a task posted to the RecyclerView, and
     * if the cell is still missing then, selectedIndex stays unchanged.
     */
    public void selectItem(final int position) {
        if (position < 0 || position >= itemCount)
            return;

        selectedHolder = (KeyViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder == null) {
            // holder not available yet; retry after the RecyclerView has handled the request
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (KeyViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedIndex = position;
                        AppUtils.setFocus(selectedHolder.itemView, true, true);
                    }
                }
            });
        } else {
            selectedIndex = position;
            AppUtils.setFocus(selectedHolder.itemView, true, true);
        }
    }

    /**
     * A listener already in the list by equals is not added again, so it is notified once per
     * event.
     */
    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && rvItemListeners != null) {
            int ndx = rvItemListeners.indexOf(listener);
            if (ndx < 0) {
                rvItemListeners.add(listener);
                listenerCount ++;
            }
        }
    }

    /**
     * Removes a listener added with addRvItemListener; one that is not in the list is ignored.
     */
    public void delVodKindListener(ItemEventListener listener) {
        if (listener == null || rvItemListeners == null)
            return;
        int ndx = rvItemListeners.indexOf(listener);
        if (ndx >= 0) {
            rvItemListeners.remove(listener);
            listenerCount --;
        }
    }

    /**
     * Returns the label at selectedIndex, or an empty string when keys is null or the index is out
     * of range.
     */
    public String getSelectedKey(){
        try {
            return keys[selectedIndex];
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("", "");
        }
        return "";
    }

    public static class KeyViewHolder extends RecyclerView.ViewHolder
    {
        public KeyViewHolder(View rootView) {
            super(rootView);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public SearchKeyAdapter owner;
        public ClickListener(SearchKeyAdapter owner) {
            this.owner = owner;
        }
        @Override
        public void onClick(View v) {
            if (owner == null)
                return;

            try {
                // position is RecyclerView.NO_POSITION, -1, when the view is no longer bound to
                // the adapter. If a listener throws, the catch ends the loop, so later listeners
                // miss this click.
                int position = owner.recyclerView.getChildAdapterPosition(v);
                int count = owner.listenerCount;
                for (int i = 0; i < count; i ++) {
                    owner.rvItemListeners.get(i).onItemClick(v, position);
                }
            } catch (Exception e) {

            }
        }
    }

    public static class KeyListener implements View.OnKeyListener{
        public SearchKeyAdapter owner;
        public KeyListener(SearchKeyAdapter owner) {
            this.owner = owner;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Up events are dropped, so listeners see a press on its down event and again on each
            // repeat, not on release.
            if (event.getAction() == KeyEvent.ACTION_UP)
                return false;
            if (owner == null)
                return false;
            try {
                int position = owner.recyclerView.getChildAdapterPosition(v);
                int count = owner.listenerCount;
                for (int i = 0; i < count; i ++) {
                    owner.rvItemListeners.get(i).onItemKey(v, position, event, keyCode);
                }
            } catch (Exception e) {
            }
            // key events are only observed, never consumed
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener{
        public SearchKeyAdapter owner;
        public FocusListener(SearchKeyAdapter owner) {
            this.owner = owner;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) {
                return;
            }
            // Only gaining focus is reported; losing focus produces no callback.
            if (hasFocus) {
                try {
                    int position = owner.recyclerView.getChildAdapterPosition(v);
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i ++) {
                        owner.rvItemListeners.get(i).onItemSelected(v, position);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

}
