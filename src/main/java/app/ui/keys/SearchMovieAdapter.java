/*
 * Shows movies as a grid of poster-and-title cells backed by the adapter's own copy of a VODMovie
 * list, and keeps track of the selected cell. setMovies refreshes the list and then, in a posted
 * runnable, asks selectPosition to scroll to the requested cell and focus it. Every bound item
 * view shares one click listener, one key listener and one focus listener. Each maps the view to
 * its adapter position and forwards the event to the registered ItemEventListeners in order. The
 * constructor builds a drawable focus border by hand and adds it to the RecyclerView's parent;
 * applyFocus later moves the border onto the focused poster.
 */
package app.ui.keys;

import app.util.ViewUtils;

import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.views.focus.AbsFocusBorder;
import com.views.focus.DrawableFocusBorder;

import java.util.ArrayList;
import java.util.List;

public class SearchMovieAdapter extends RecyclerView.Adapter<SearchMovieAdapter.MovieViewHolder> {

    /**
     * Every holder lookup and every listener dereferences this reference.
     */
    public RecyclerView recyclerView;
    public ViewGroup parentView;

    /**
     * Copy made by setMovies. It is null until the first call and after a call with null data.
     */
    public List<VODMovie> movies;
    /**
     * Adapter position last selected, or -1 after clearSelection. setSelectedPosition writes it
     * without moving focus.
     */
    public int selectedPosition;
    /**
     * Cached size of movies, changed only by setMovies. Before that call it is 0, so RecyclerView
     * never binds against the null list.
     */
    public int itemCount;
    /**
     * Taken from the GridLayoutManager once, at construction.
     */
    public int spanCount;
    /**
     * Mirrors itemListeners.size(). The dispatch loops iterate by index up to this value.
     */
    public int listenerCount;

    public LayoutInflater inflater;
    public List<ItemEventListener> itemListeners;

    /**
     * Holder touched by the most recent select or focus change. It is a snapshot and may refer to
     * a holder that has since been recycled.
     */
    public MovieViewHolder selectedHolder;
    public DrawableFocusBorder focusBorder;

    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public GridLayoutManager layoutManager;

    /**
     * Needs a RecyclerView that has a GridLayoutManager set and already sits inside a ViewGroup
     * parent; otherwise the cast, getSpanCount, or the null check below fails.
     */
    public SearchMovieAdapter(RecyclerView recyclerView) {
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

        // One instance of each listener is shared by every item view. Each reaches the adapter
        // through its owner field.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        itemListeners = new ArrayList<>();

        // 在父布局上创建图片焦点边框
        DrawableFocusBorder.Builder builder = new DrawableFocusBorder.Builder();
        // Only borderResId is set on the builder. The other builder fields keep their defaults and are
        // passed straight to the border constructor below.
        builder.borderResId = R.drawable.focus_2;
        ViewGroup parent = this.parentView;
        // getParent returns null for a detached RecyclerView. This check reports that before any
        // border work starts.
        if (parent == null) {
            throw new NullPointerException("The FocusBorder parent cannot be null");
        }
        Drawable borderDrawable = builder.borderDrawable;
        // A drawable preset in borderDrawable is used as is. Otherwise the resource in borderResId is loaded, with
        // Context.getDrawable on API 21 and later and the older Resources.getDrawable before that.
        if (borderDrawable == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                borderDrawable = parent.getContext().getDrawable(builder.borderResId);
            } else {
                borderDrawable = parent.getContext().getResources().getDrawable(builder.borderResId);
            }
        }
        // The builder's remaining settings, the resolved drawable and a final null go straight
        // into the border view.
        DrawableFocusBorder border = new DrawableFocusBorder(parent.getContext(), builder.shimmerColor, builder.animDuration, builder.shimmerDuration, builder.isShimmerAnim, builder.paddingOffset, borderDrawable, null);
        // The border becomes a child of the parent, sized 1 by 1, next to the RecyclerView rather
        // than inside it.
        parent.addView(border, new ViewGroup.LayoutParams(1, 1));
        focusBorder = border;
        // The initial selection is -1.
        this.clearSelection();
    }

    public MovieViewHolder inflateHolder(ViewGroup parent) {
        return new MovieViewHolder(inflater.inflate(R.layout.vod_search_movie_item, parent, false));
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
        // Resets a recycled holder's title state. Passing false keeps the null adapter from being
        // read.
        holder.applyFocus(null, false);

        View itemView = holder.itemView;
        if (itemView != null) {
            itemView.setOnClickListener(clickListener);
            itemView.setOnFocusChangeListener(focusListener);
            itemView.setOnKeyListener(keyListener);
        }
    }

    @Override
    public SearchMovieAdapter.MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup);
    }


    /**
     * 增加列表项点击监听
     *
     * @param lsn 事件监听
     */
    public void addRvItemListener(ItemEventListener lsn) {
        if (lsn != null && itemListeners != null) {
            // Duplicates, judged by equals through indexOf, are skipped, so each listener hears
            // each event once.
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
            // Removing a null listener or one that is not registered does nothing, and
            // listenerCount stays put.
            if (itemListeners.indexOf(lsn) >= 0) {
                itemListeners.remove(lsn);
                listenerCount--;
            }
        }
    }

    /**
     * 获取当前选择的index
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the span count cached by the constructor.
     */
    public int getSpanCount() {
        return spanCount;
    }

    /**
     * 设置当前的选择位置
     *
     * @param position key
     */
    public void setSelectedPosition(int position) {
        // Only stores the index; no focus or border change follows.
        this.selectedPosition = position;
    }

    /**
     * 选择指定位置的项
     *
     * @param position key
     */
    public void selectPosition(final int position) {
        // Out-of-range requests return at once. For example, with 10 items, both -1 and 10 are
        // ignored.
        if (position < 0 || position >= itemCount) {
            return;
        }

        // Only holders that are currently laid out are found, so an off-screen position gives
        // null.
        selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // When no holder comes back, scrollToPosition(position) runs and the lookup is retried in a posted
        // runnable. If the retry finds nothing, focus and selectedPosition stay as they were.
        if (selectedHolder == null) {
            recyclerView.scrollToPosition(position);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    selectedHolder = (MovieViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                    if (selectedHolder != null) {
                        selectedPosition = position;
                        ViewUtils.setFocus(selectedHolder.itemView, true, true);
                        selectedHolder.applyFocus(SearchMovieAdapter.this, true);
                    }
                }
            });
        } else {
            // Focus is given to the item view before applyFocus moves the border and marks the
            // title.
            selectedPosition = position;
            ViewUtils.setFocus(selectedHolder.itemView, true, true);
            selectedHolder.applyFocus(SearchMovieAdapter.this, true);
        }
    }

    /**
     * 清除选择
     */
    public void clearSelection() {
        // -1 marks no selection; selectPosition ignores it.
        this.selectedPosition = -1;
    }


    /**
     * 取出指定电影
     *
     * @param position item位置
     */
    public VODMovie getMovie(int position) {
        try {
            // Yields null rather than an exception when movies is null or the index is outside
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

        // With null data, movies stays null and itemCount becomes 0.
        this.movies = datas == null ? null : new ArrayList<>(datas);
        itemCount = movies == null ? 0 : movies.size();

        notifyDataSetChanged();

        // Posted so that the selection runs after this call returns, once the RecyclerView has had
        // a chance to lay out the new items.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The requested index is stored even when no item can be focused.
                selectedPosition = needSelectedPost;
                if (itemCount > 0) {
                    // When the parent blocks descendant focus, no item can take focus, so
                    // selection stops at storing the index.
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
        MLog.d("SearchMovieAdapter", "setFocusBorderVisibility " + visibility);
        // Toggles only the border; the selected state of titles is unaffected.
        focusBorder.setVisible(visibility);
    }

    /**
     * Unmarks the last selected title and leaves the border in place.
     */
    public void resetFocus() {
        if (selectedHolder != null) {
            selectedHolder.applyFocus(this, false);
        }
    }

    /**
     * Holds the poster and title views found in vod_search_movie_item.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public TextView title;

        public MovieViewHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.search_movie_img_v);
            title = (TextView) itemView.findViewById(R.id.search_movie_text_v);
        }

        /**
         * The adapter is dereferenced only when value is true, so deselecting may pass null.
         * Losing focus leaves the border where it was.
         */
        public void applyFocus(SearchMovieAdapter adapter, boolean value) {
            if (value) {
                adapter.focusBorder.onFocus(poster, AbsFocusBorder.Options.get(1.0f, 1.0f));
            }
            title.setSelected(value);
        }
    }


    public static class ClickListener implements View.OnClickListener {
        public SearchMovieAdapter owner;

        public ClickListener(SearchMovieAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            if (owner == null) return;

            try {
                // A view without a current adapter position yields RecyclerView.NO_POSITION (-1),
                // which listeners receive unchanged.
                int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                // The count is read once. An exception from any listener ends the loop silently,
                // and later listeners miss the click.
                int count = owner.listenerCount;
                for (int i = 0; i < count; i++) {
                    owner.itemListeners.get(i).onItemClick(v, currentPosition);
                }
            } catch (Exception e) {
            }
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public SearchMovieAdapter owner;

        public KeyListener(SearchMovieAdapter owner) {
            this.owner = owner;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Everything but ACTION_UP is forwarded, so listeners see key-down and repeat events
            // but not the release.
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
            // Returning false lets the key continue to the view's default handling.
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public SearchMovieAdapter owner;

        public FocusListener(SearchMovieAdapter owner) {
            this.owner = owner;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) return;

            try {
                int currentPosition = owner.recyclerView.getChildAdapterPosition(v);
                // Updated on both gain and loss of focus, so it ends on the item whose focus
                // changed last.
                owner.selectedHolder = (SearchMovieAdapter.MovieViewHolder) owner.recyclerView.findViewHolderForAdapterPosition(currentPosition);

                if (owner.selectedHolder != null) {
                    owner.selectedHolder.applyFocus(owner, hasFocus);
                }

                // Listeners are told about focus gains only.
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
