/*
 * RecyclerView adapter for a row of date buttons, one per ChalDate, whose background selector
 * follows the weekId. One click, one focus and one key listener are shared by all buttons. Each
 * holds the adapter and writes the button's adapter position into weekSelIndex before calling into
 * the playback screen: a click loads the guide for that date, focus reports the item as selected,
 * and D-pad keys hand focus to the channel list, the player or the guide list. markCurDate and
 * selCurDate flag an item as activated or selected, deferring to a posted runnable when the item
 * is not laid out yet. release drops the data, the RecyclerView and the listeners, and nulls the
 * listeners' back references.
 */
package com.vallarex.playback;

import com.utils.AppUtils;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import playback.handlers.ChalSelectTask;
import playback.handlers.EpgResetTask;
import app.listeners.common.OnAdapterItemListener;

import com.global.video.notime.R;
import com.linklib.utils.MLog;
import com.renbevia.playback.PlaybackAct;
import com.renbevia.playback.PlaybackAct.PlaybackAdapterListener;
import com.utils.AppMain;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {
    public static final String                                    TAG        = WeekAdapter.class.getSimpleName();
    public              SparseArray<ChalDate>                     dateArr;
    /**
     * Cached from dateArr by setDatas and returned by getItemCount. setDatas itself sends no
     * change notification.
     */
    public              int                                       size;
    public              RecyclerView                              rv;
    /**
     * Holder last looked up by markCurDate or selCurDate; resumeCurDate works only on this one.
     */
    public              MVHolder                                  mvHolder;
    public              MOnClickListener                          mOnClickListener;
    /**
     * Made once and attached to every bound button, together with the key and click listeners.
     */
    public              MOnFocusChangeListener                    mOnFocusChangeListener = new MOnFocusChangeListener
            (this);
    public              MOnKeyListener                            mOnKeyListener         = new MOnKeyListener(this);
    /**
     * The listeners cast this to PlaybackAdapterListener before using it.
     */
    public              OnAdapterItemListener onAdapterItemListener;
    public              int                                       weekSelIndex;
    /**
     * Starts at -1 and changes only through setWeekCurIndex.
     */
    public              int                                       weekCurIndex           = -1;

    public WeekAdapter() {
        mOnClickListener = new MOnClickListener(this);
    }

    private void clearDatas() {
        if (dateArr != null) {
            // Empties the SparseArray object itself, so a caller still holding the array passed to
            // setDatas sees it emptied too.
            dateArr.clear();
            dateArr = null;
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }

    public ChalDate getSelDate(int index) {
        // Null for missing data or an index at or past size; other indexes are looked up as keys.
        return dateArr != null && index < size ? dateArr.get(index) : null;
    }

    public int getWeekCurIndex() {
        return weekCurIndex;
    }

    public int getWeekSelIndex() {
        return weekSelIndex;
    }

    public void markCurDate(final int position) {
        if (rv != null && position >= 0) {
            // This lookup returns null when the item is not currently laid out, for example when
            // it is scrolled off screen.
            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
            if (mvHolder == null) {
                // the item is not laid out yet: scroll to it and mark it afterwards
                rv.scrollToPosition(position);
                // The runnable runs on a later pass of the main thread. It re-reads rv because
                // release may have cleared it, and marks nothing if the holder is still missing.
                rv.post(new Runnable() {
                    public void run() {
                        if (rv != null) {
                            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                        }
                        if (mvHolder != null) {
                            mvHolder.itemView.setActivated(true);
                        }
                    }
                });
            } else if (mvHolder != null) {
                mvHolder.itemView.setActivated(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerV) {
        super.onAttachedToRecyclerView(recyclerV);
        // Every listener and both mark methods do nothing while rv is null, so the adapter only
        // acts once it is attached.
        this.rv = recyclerV;
    }

    @Override
    public void onBindViewHolder(MVHolder holder, int index) {
        // With no data the holder is left unbound.
        if (size <= 0) return;
        ChalDate date   = null;
        Button   button = (Button) holder.itemView;
        button.setOnClickListener(mOnClickListener);
        button.setOnKeyListener(mOnKeyListener);
        button.setOnFocusChangeListener(mOnFocusChangeListener);
        // Needs an entry under key index for every position below size.
        date = dateArr.get(index);
        button.setText(date.getDate());
        // weekId 0 is Sunday through 6 for Saturday. Any other value keeps whatever background a
        // recycled button already had.
        switch (date.getWeekId()) {
            case 0:
                button.setBackgroundResource(R.drawable.tv_back_sunday_selector);
                break;
            case 1:
                button.setBackgroundResource(R.drawable.tv_back_monday_selector);
                break;
            case 2:
                button.setBackgroundResource(R.drawable.tv_back_tuesday_selector);
                break;
            case 3:
                button.setBackgroundResource(R.drawable.tv_back_wenesday_seletor);
                break;
            case 4:
                button.setBackgroundResource(R.drawable.tv_back_thuresday_selector);
                break;
            case 5:
                button.setBackgroundResource(R.drawable.tv_back_friday_selector);
                break;
            case 6:
                button.setBackgroundResource(R.drawable.tv_back_saturday_selector);
                break;
            default:
                break;
        }
    }

    @Override
    public MVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout parameters; the view is not attached to it here.
        return new MVHolder(LayoutInflater.from(AppMain.ctx()).inflate(R.layout.week_item, parent,
                false));
    }

    public void release() {
        // After release the shared listeners have no host, so events on buttons that still hold
        // them return at once.
        clearDatas();
        rv = null;
        mvHolder = null;
        onAdapterItemListener = null;
        if (mOnKeyListener != null) {
            mOnKeyListener.release();
            mOnKeyListener = null;
        }
        if (mOnClickListener != null) {
            mOnClickListener.release();
            mOnClickListener = null;
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.release();
            mOnFocusChangeListener = null;
        }
    }

    /**
     * Only clears the mark on the holder touched last by markCurDate or selCurDate.
     */
    public void resumeCurDate() {
        // Does nothing if neither markCurDate nor selCurDate has found a holder yet.
        if (mvHolder != null) {
            mvHolder.itemView.setActivated(false);
        }
    }

    /**
     * Same deferral as markCurDate, but selects the item and gives it focus (AppUtils.enableFocus with true).
     */
    public void selCurDate(final int position) {
        MLog.d(TAG, "position " + position);
        if (rv != null && position >= 0) {
            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
            if (mvHolder == null) {
                // the item is not laid out yet: scroll to it and select it afterwards
                rv.scrollToPosition(position);
                rv.post(new Runnable() {
                    public void run() {
                        if (rv != null) {
                            mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                        }
                        if (mvHolder != null) {
                            mvHolder.itemView.setSelected(true);
                            AppUtils.enableFocus(mvHolder.itemView, true);
                        }
                    }
                });
            } else if (mvHolder != null) {
                mvHolder.itemView.setSelected(true);
                AppUtils.enableFocus(mvHolder.itemView, true);
            }
        }
    }

    public void setDatas(SparseArray<ChalDate> array) {
        // The old array is emptied first. Passing the array already held therefore empties it
        // before its size is read, leaving size at 0.
        clearDatas();
        this.dateArr = array;
        size = dateArr == null ? 0 : dateArr.size();
    }

    public void setOnAdapterItemListener(OnAdapterItemListener listener) {
        this.onAdapterItemListener = listener;
    }

    public void setWeekCurIndex(int weekCurIndex) {
        this.weekCurIndex = weekCurIndex;
    }

    public void setWeekSelIndex(int weekSelIndex) {
        this.weekSelIndex = weekSelIndex;
    }

    public static class MOnClickListener implements View.OnClickListener {
        public WeekAdapter hostCls;

        public MOnClickListener(WeekAdapter host) {
            this.hostCls = host;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null || hostCls.rv == null) return;
            // A view with no bound position yields RecyclerView.NO_POSITION (-1), which is stored
            // and passed on unchanged.
            hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
            if (hostCls.onAdapterItemListener != null) {
                OnAdapterItemListener listener = hostCls.onAdapterItemListener;
                int         index    = hostCls.weekSelIndex;
                // The listener is assumed to be a PlaybackAdapterListener, and any other type fails
                // the cast.
                PlaybackAdapterListener itemListener = (PlaybackAdapterListener) listener;
                PlaybackAct         act          = itemListener.activity;
                // Nothing is loaded when the listener has no activity.
                if (act != null) PlaybackAct.loadEpgForDate(act, index);
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnFocusChangeListener implements View.OnFocusChangeListener {
        public WeekAdapter hostCls;

        public MOnFocusChangeListener(WeekAdapter host) {
            this.hostCls = host;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus is handled; losing focus is ignored.
            if (hostCls == null || hostCls.rv == null || !hasFocus) return;
            hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
            if (hostCls.onAdapterItemListener != null) {
                OnAdapterItemListener listener = hostCls.onAdapterItemListener;
                int         index    = hostCls.weekSelIndex;
                PlaybackAdapterListener itemListener = (PlaybackAdapterListener) listener;
                // Passes the focused view and its position to the screen's listener.
                itemListener.onItemSelected(v, index);
            }
        }

        public void release() {
            hostCls = null;
        }
    }

    public static class MOnKeyListener implements View.OnKeyListener {
        public WeekAdapter hostCls;

        public MOnKeyListener(WeekAdapter host) {
            this.hostCls = host;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every action other than ACTION_UP is handled, so a held key that repeats runs this
            // again.
            if (hostCls != null && hostCls.rv != null && event
                    .getAction() != KeyEvent.ACTION_UP) {
                hostCls.weekSelIndex = hostCls.rv.getChildAdapterPosition(v);
                if (hostCls.onAdapterItemListener != null) {
                    OnAdapterItemListener listener = hostCls.onAdapterItemListener;
                    int         index    = hostCls.weekSelIndex;
                    PlaybackAdapterListener itemListener = (PlaybackAdapterListener) listener;
                    PlaybackAct         act          = itemListener.activity;
                    if (act != null) switch (keyCode) {
                        // Right only records weekSelIndex; the key then continues to the default
                        // handling.
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // Only on the first date does Left leave the row. It marks the
                            // selected date, blocks focus inside the week row, gives focus to the
                            // channel list and posts ChalSelectTask on that list.
                            if (index == 0) {
                                act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
                                AppUtils.disableFocus(act.weekRootV);
                                act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                AppUtils.enableFocus(act.chalList, false);
                                act.chalList.post(new ChalSelectTask(itemListener));
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up blocks focus inside the week row and hands focus to the video
                            // player.
                            AppUtils.disableFocus(act.weekRootV);
                            act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            AppUtils.enableFocus(act.videoPlayer, true);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            // Down marks the selected date, blocks the week row, gives focus to
                            // the guide list and posts EpgResetTask on it.
                            AppUtils.disableFocus(act.weekRootV);
                            act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
                            AppUtils.enableFocus(act.epgList, true);
                            act.epgList.post(new EpgResetTask(itemListener));
                        }
                        default:
                            break;
                    }
                }
            }
            // The event is never consumed, so the view's own key handling and focus search still
            // run after this.
            return false;
        }

        public void release() {
            hostCls = null;
        }
    }

    /**
     * 自定义实现RecyclerView的ViewHolder
     */
    public static class MVHolder extends RecyclerView.ViewHolder {

        /**
         * Plain holder; onBindViewHolder treats its itemView as a Button.
         */
        public MVHolder(View v) {
            super(v);
        }

    }
}
