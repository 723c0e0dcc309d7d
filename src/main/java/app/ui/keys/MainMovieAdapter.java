/*
 * Binds a list of VODMovie entries to a grid RecyclerView of poster-and-title cells and keeps
 * track of the selected cell. setMovies copies the data and refreshes the list. It then posts a
 * runnable that asks selectPosition to scroll to the requested cell and focus it. Every bound item
 * view shares one click listener, one key listener and one focus listener. Each of them maps the
 * view back to its adapter position and forwards the event to the registered ItemEventListeners in
 * order. Focus is shown by setting the title's selected state and by moving a drawable border,
 * created on the RecyclerView's parent, onto the focused poster.
 */
package app.ui.keys;

import app.util.ViewUtils;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ui.listener.ItemEventListener;
import com.global.video.notime.R;
import com.linklib.utils.MLog;
import com.models.vod.datas.VODMovie;
import com.views.focus.DrawableFocusBorder;
import com.views.focus.FocusBorder;

import java.util.ArrayList;
import java.util.List;

public class MainMovieAdapter extends RecyclerView.Adapter<MainMovieAdapter.MovieViewHolder> {

    /**
     * Set to null by release; selectPosition, setMovies and all three listeners dereference it.
     */
    public RecyclerView recyclerView;
    public ViewGroup parentView;

    /**
     * The adapter's own copy of the last list given to setMovies. It is null before the first call
     * and after a call with null data.
     */
    public List<VODMovie> movies;
    /**
     * Adapter position last selected, or -1 after clearSelection. setSelectedPosition writes it
     * directly, without moving focus or the border.
     */
    public int selectedPosition;
    /**
     * Cached size of movies, updated only in setMovies. getItemCount and the range check in
     * selectPosition rely on it, so before the first setMovies it is 0 and no bind ever reads the
     * null list.
     */
    public int itemCount;
    /**
     * Read once in the constructor, so a later change to the layout manager's span count is not
     * reflected in getSpanCount.
     */
    public int spanCount;
    /**
     * The add and delete methods keep this equal to itemListeners.size(). The dispatch loops in
     * the listeners iterate by index up to this count.
     */
    public int listenerCount;

    public LayoutInflater inflater;
    public List<ItemEventListener> itemListeners;

    /**
     * Holder touched by the most recent select or focus change. It is only a snapshot of
     * findViewHolderForAdapterPosition and can point at a recycled holder.
     */
    public MovieViewHolder selectedHolder;
    public DrawableFocusBorder focusBorder;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public GridLayoutManager layoutManager;

    /**
     * Requires a RecyclerView that already has a GridLayoutManager set and a ViewGroup parent;
     * otherwise the cast or the getSpanCount call fails here.
     */
    public MainMovieAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.parentView = (ViewGroup) recyclerView.getParent();
        this.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        this.spanCount = layoutManager.getSpanCount();
        this.inflater = LayoutInflater.from(recyclerView.getContext());

        //初始化点击事件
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

        // One instance of each listener serves every item view. Each listener reaches the adapter
        // through its owner field.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList<>();
        // The border uses the focus_2 drawable on parentView. MovieViewHolder.applyFocus later
        // moves it onto posters.
        focusBorder = (DrawableFocusBorder) new FocusBorder.Builder()
                .asDrawable()
                .borderResId(R.drawable.focus_2)
                .build(parentView);
        // The initial selection is -1, so no position is selected until setMovies or
        // selectPosition runs.
        this.clearSelection();
    }

    public MovieViewHolder inflateHolder(ViewGroup parent) {
        return new MovieViewHolder(inflater.inflate(R.layout.vod_main_movie_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, int position) {
        VODMovie movie = movies.get(position);
        // Glide shows linkvod while the poster loads and again if loading fails.
        Glide.with(holder.itemView.getContext()).load(movie.getImg())
                .placeholder(R.drawable.linkvod)
                .error(R.drawable.linkvod)
                .into(holder.poster);

        holder.title.setText(movie.getTitle());
        // Clears the selected state that a recycled holder may still carry. With false, applyFocus
        // never reads the null adapter.
        holder.applyFocus(null, false);

        View itemView = holder.itemView;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public MainMovieAdapter.MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup);
    }


    /**
     * 增加列表项点击监听
     *
     * @param lsn 事件监听
     */
    public void addRvItemListener(ItemEventListener lsn) {
        // indexOf uses equals, so a listener that is already registered is not added twice and
        // hears each event once.
        if (lsn != null && itemListeners != null) {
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
            // Removing a null listener or one that is not registered does nothing and leaves
            // listenerCount unchanged.
            if (itemListeners.indexOf(lsn) >= 0) {
                itemListeners.remove(lsn);
                listenerCount--;
            }
        }
    }

    /**
     * Drops the recycler view and the listeners; nothing may be called on the adapter afterwards.
     */
    public void release() {
        recyclerView = null;
        inflater = null;
        // With owner cleared, listeners still attached to bound item views return early instead of
        // reaching this adapter.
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

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * 设置当前的选择位置
     *
     * @param position key
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * 选择指定位置的项
     *
     * @param position key
     */
    public void selectPosition(final int position) {
        // Requests outside 0..itemCount-1 do nothing, including the -1 from clearSelection. For
        // example, with 10 items, position 10 returns here.
        if (position < 0 || position >= itemCount) {
            return;
        }

        // Only holders that are currently laid out are found, so an off-screen position gives
        // null.
        selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // When no holder comes back, scrollToPosition(position) runs and the lookup is retried in a posted
        // runnable. If the retry also finds nothing, focus and selectedPosition are left
        // unchanged.
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedPosition = position;
                        ViewUtils.setFocus(selectedHolder.itemView, true, true);
                        selectedHolder.applyFocus(MainMovieAdapter.this, true);
                    }
                }
            });
        } else {
            // The item view takes focus first. applyFocus then moves the border to its poster and
            // marks the title selected.
            selectedPosition = position;
            ViewUtils.setFocus(selectedHolder.itemView, true, true);
            selectedHolder.applyFocus(MainMovieAdapter.this, true);
        }
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        this.selectedPosition = -1;
    }


    /**
     * 取出指定电影
     *
     * @param position item位置
     */
    public VODMovie getMovie(int position) {
        try {
            // Returns null instead of throwing when movies is null or the position is outside
            // 0..size-1.
            return movies.get(position);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 设置电影集合数据
     *
     * @param datas            数据源
     * @param needSelectedPost 需要选择的位置
     */
    public void setMovies(ArrayList<VODMovie> datas, final int needSelectedPost) {
        // The adapter keeps its own copy, so clearing the previous one leaves the caller's lists intact.
        if (movies != null) {
            movies.clear();
            movies = null;
        }

        // Null data leaves movies null and itemCount 0.
        this.movies = datas == null ? null : new ArrayList<>(datas);
        itemCount = movies == null ? 0 : movies.size();

        notifyDataSetChanged();

        // Posted so that the selection lookup runs after this call returns, which gives the
        // RecyclerView a chance to lay out the new items first.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The requested index is stored even when nothing gets focused, for example with
                // an empty list or a focus-blocking parent.
                selectedPosition = needSelectedPost;
                if (itemCount > 0) {
                    // Under FOCUS_BLOCK_DESCENDANTS the parent's descendants cannot take focus, so
                    // only the index is kept.
                    if (parentView.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                        selectPosition(needSelectedPost);
                    }
                }
            }
        });
    }

    /**
     * 控制焦点边框的显示/隐藏
     *
     * @param visibility true visible，false invisible
     */
    public void setFocusBorderVisibility(boolean visibility) {
        MLog.d("MainMovieAdapter", "setFocusBorderVisibility " + visibility);
        // Only the border's visibility changes; the selected state of titles is left as it is.
        focusBorder.setVisible(visibility);
    }

    /**
     * Unmarks the last selected title but leaves the border where it is.
     */
    public void resetFocus() {
        if (selectedHolder != null) {
            selectedHolder.applyFocus(this, false);
        }
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView title;

        public MovieViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.main_movie_img_v);
            title = (TextView) itemView.findViewById(R.id.main_movie_text_v);
        }

        /**
         * The adapter is read only when value is true, so callers may pass null to deselect.
         * Losing focus only unmarks the title; gaining focus also moves the border onto this
         * poster.
         */
        public void applyFocus(MainMovieAdapter adapter, boolean value) {
            if (value) {
                adapter.focusBorder.onFocus(poster, FocusBorder.OptionsFactory.get(1.0f, 1.0f));
            }
            title.setSelected(value);
        }
    }

    public static class ClickListener implements View.OnClickListener {
        public MainMovieAdapter owner;

        public ClickListener(MainMovieAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) return;

            try {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) when the view has no
                // current adapter position. Listeners receive that value unchanged.
                int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                // An exception from any listener ends the loop and is dropped, so listeners after
                // it miss this click.
                int count = owner.listenerCount;
                for (int i = 0; i < count; i++) {
                    owner.itemListeners.get(i).onItemClick(v, currentPosition);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public MainMovieAdapter owner;

        public KeyListener(MainMovieAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action except ACTION_UP is forwarded, so listeners see key-down and repeat
            // events but never the key release.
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
            // Always returns false, so the key goes on to the view's default handling after the
            // listeners have seen it.
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public MainMovieAdapter owner;

        public FocusListener(MainMovieAdapter owner) {
            this.owner = owner;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) return;

            try {
                int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                // selectedHolder follows every focus change, losses included, so it ends up on the
                // item whose focus changed last.
                owner.selectedHolder = (MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (owner.selectedHolder != null) {
                    owner.selectedHolder.applyFocus(owner, hasFocus);
                }
                // Only focus gains reach the listeners; a loss just unmarks the title.
                if (hasFocus) {
                    int count = owner.listenerCount;
                    for (int i = 0; i < count; i++) {
                        owner.itemListeners.get(i).onItemSelected(v, currentPosition);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
