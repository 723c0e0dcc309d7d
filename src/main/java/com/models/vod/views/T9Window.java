/*
 * Shows a five-key directional popup for SearchFragment with labels for center, left, up, right
 * and down, filled by loadDatas. A D-pad or enter press picks the label in that direction and
 * highlights that part of the background. It then finds the label's index in the fragment's pinyin
 * or zhuyin key list, depending on the input mode, and calls handleKey with it. Finally it posts
 * message 14 to the fragment's handler after 300 ms. The popup opens up and to the left of a given
 * view, and release() dismisses it and clears every reference.
 */
package com.models.vod.views;

import com.utils.AppUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.listener.PopupHost;
import app.vod.detail.SearchFragment;

import com.global.video.notime.R;
import com.linklib.utils.Utils;

public class T9Window implements PopupHost {
    public static final String TAG = "T9Window";

    public SearchFragment fragment;
    public int lOffset,tOffset;
    public PopupWindow window;
    public View rootV;
    public TextView[] keyVArr;
    public MOnKeyListener mOnKeyListener;

    /**
     * The fragment must be attached, because its activity supplies the inflater and the offsets.
     */
    public T9Window(SearchFragment fragment) {
        Activity activity = fragment.getActivity();
        this.fragment = fragment;

        rootV = LayoutInflater.from(activity).inflate(R.layout.vod_t9_window,null);
        lOffset = (int)activity.getResources().getDimension(R.dimen.vod_t9_window_lOffset);
        tOffset = (int)activity.getResources().getDimension(R.dimen.vod_t9_window_tOffset);
        // The slot order (center, left, up, right, down) is shared by loadDatas, which fills slots
        // by character position, and by onKey, which reads them by direction.
        keyVArr = new TextView[5];
        keyVArr[0] = rootV.findViewById(R.id.t9_center_v);
        keyVArr[1] = rootV.findViewById(R.id.t9_left_v);
        keyVArr[2] = rootV.findViewById(R.id.t9_up_v);
        keyVArr[3] = rootV.findViewById(R.id.t9_right_v);
        keyVArr[4] = rootV.findViewById(R.id.t9_down_v);

        mOnKeyListener = new MOnKeyListener(this);
        rootV.setOnKeyListener(mOnKeyListener);

        Resources res = fragment.getResources();
        window = new PopupWindow(rootV,
                (int) res.getDimension(R.dimen.vod_t9_window_width),
                (int) res.getDimension(R.dimen.vod_t9_window_height));

        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());

        // Posted so that focus is requested after the current work on the UI thread, letting key
        // events reach the root view's listener.
        rootV.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.setFocus(rootV,true,true);
            }
        });
    }

    public void hide() {
        window.dismiss();
    }

    /**
     * Fills slots by character index. For example, "AB\nC" becomes "ABC", which gives center A,
     * left B and up C, while right and down are cleared. At most five characters are expected
     * after stripping. Null or empty input returns early and keeps the old labels.
     */
    public void loadDatas(String t9Keys){
        if (TextUtils.isEmpty(t9Keys)){
            return;
        }
        int length;
        t9Keys = t9Keys.replaceAll("\n","");
        length = t9Keys.length();

        for (int i=0;i<length;i++){
            keyVArr[i].setText(String.valueOf(t9Keys.charAt(i)));
        }

        for (int i=length;i<5;i++ ){
            keyVArr[i].setText("");
        }
    }

    /**
     * Dismisses the popup first. After this, show, loadDatas and key handling cannot be used,
     * because the fields they read are null.
     */
    public void release() {
        hide();

        if (mOnKeyListener != null){
            mOnKeyListener.release();
            mOnKeyListener = null;
        }

        fragment = null;
        keyVArr = null;
        rootV = null;
        window = null;
    }

    /**
     * Resets the background to the default state on each show. The top-left corner is the parent's
     * screen position minus the offsets: a parent at (500,300) with lOffset 40 and tOffset 20 puts
     * the popup at (460,280).
     */
    public void show(View parentView) {
        rootV.setBackgroundResource(R.drawable.bg_t9_default);
        int[] outLocation = new int[2];
        parentView.getLocationOnScreen(outLocation);
        window.showAtLocation(parentView,Gravity.NO_GRAVITY,outLocation[0] - lOffset,outLocation[1] - tOffset);
    }

    public static class MOnKeyListener implements View.OnKeyListener{
        public T9Window hostCls;

        public MOnKeyListener(T9Window hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (hostCls == null){
                return false;
            }

            // Stays empty for key-up events and unlisted keys, so only a down press on one of the
            // five directions acts.
            String keySigns = "";
            int action = event.getAction();

            if (action == KeyEvent.ACTION_DOWN){
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        keySigns = hostCls.keyVArr[0].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_middle);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        keySigns = hostCls.keyVArr[1].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_left);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        keySigns = hostCls.keyVArr[2].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_up);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        keySigns = hostCls.keyVArr[3].getText().toString();
                        hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_right);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        keySigns = hostCls.keyVArr[4].getText().toString();
                        // Down only highlights when its slot has a label, while the other
                        // directions highlight even when their slot is empty.
                        if (!TextUtils.isEmpty(keySigns)){
                            hostCls.rootV.setBackgroundResource(R.drawable.bg_t9_down);
                        }
                        break;
                }
            }
            if (!TextUtils.isEmpty(keySigns)){
                String[] allKeys = null;
                // Input mode 0 selects the pinyin list and any other value the zhuyin list. The
                // index passed on is that of the first equal entry, and if nothing matches,
                // handleKey is skipped but the message is still sent.
                if (hostCls.fragment.getInputMode() == 0){
                    allKeys = hostCls.fragment.getPinyinKeys();
                } else {
                    allKeys = hostCls.fragment.getZhuyinKeys();
                }
                for (int i=0,length=allKeys.length;i<length;i++){
                    if (allKeys[i].equals(keySigns)){
                        hostCls.fragment.handleKey(null,keySigns,i);
                        break;
                    }
                }
                Utils.sendMsg(hostCls.fragment.getHandler(),14,300L);
            }
            // Always returns false, so the event also continues to default key handling.
            return false;
        }

        public void release(){
            hostCls = null;
        }
    }
}
