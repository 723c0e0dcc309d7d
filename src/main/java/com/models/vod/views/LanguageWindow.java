/*
 * Shows a centred popup with a vertical list of languages. A click stores the chosen tag in
 * AppAdapter under a key taken from a string resource, applies it with ViewUtils.setLocale,
 * recreates the host activity and dismisses the popup. Every dismissal runs release, which drops
 * the window, adapter and listener, so an instance cannot be shown again after it has been
 * dismissed once.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.keys.LanguageMenuAdapter;
import app.ui.listener.ItemEventListener;
import app.ui.listener.PopupHost;

import app.util.ViewUtils;

import com.global.video.notime.R;
import com.linklib.utils.AppAdapter;
import com.models.vod.base.BaseActivity;
import com.utils.AppMain;

public class LanguageWindow implements PopupHost {
    public static final String TAG = "LanguageWindow";
    public Fragment fragment;
    public BaseActivity activity;
    public PopupWindow window;
    public RecyclerView rv;
    public LanguageMenuAdapter adapter;
    public MRvItemListener mRvItemListener;

    public LanguageWindow(Fragment fragment) {
        if(fragment == null) new IllegalArgumentException("fragment params not null " +
                "for MainMenuWindow Object");
        this.fragment = fragment;
        // The host activity must be a BaseActivity, or this cast throws a ClassCastException.
        this.activity = (BaseActivity) fragment.getActivity();

        View rootV = (LayoutInflater.from(activity))
                .inflate(R.layout.vod_language_menu_layout, null);
        rv = rootV.findViewById(R.id.language_rv);
        LanguageItemDecoration itemDecoration = new LanguageItemDecoration(this.fragment.getContext());
        rv.addItemDecoration(itemDecoration);
        rv.setLayoutManager(new LinearLayoutManager(activity,
                                                               RecyclerView.VERTICAL, false));
        adapter = new LanguageMenuAdapter(fragment);
        rv.setAdapter(adapter);

        adapter.addRvItemListener(mRvItemListener = new MRvItemListener(this));
        Resources res = activity.getResources();
        int windowWidth = (int) res.getDimension(R.dimen.vod_main_language_window_width);

        // Width comes from a dimension resource; the height wraps the list.
        window = new PopupWindow(rootV, windowWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Any dismissal, whether from a click, an outside touch or the back key, goes through
        // release.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                release();
            }
        });
    }


    public void hide() {
        window.dismiss();
    }

    /**
     * The adapter and listener are released before being dropped, which also clears the listener's
     * back reference.
     */
    public void release() {
        activity = null;
        fragment = null;
        window = null;
        if(adapter != null) {
            adapter.release();
            adapter = null;
        }

        if(mRvItemListener != null) {
            mRvItemListener.release();
            mRvItemListener = null;
        }
    }

    /**
     * anchorV only supplies the window token for the centred popup.
     */
    public void show(View anchorV) {
        this.window.showAtLocation(anchorV, Gravity.CENTER, 0, 0);
    }

    public static class MRvItemListener implements ItemEventListener {
        public LanguageWindow hostCls;
        public MRvItemListener(LanguageWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int position) {
            if(hostCls == null) return;
            String tag = hostCls.adapter.getLanguageTag(position);
            Context context = v.getContext();
            // "sys" means follow the system language
            tag = tag.equals("sys") ? "" : tag;
            AppAdapter adapter = AppAdapter.getInstance(context);
            String langStrKey = AppMain.res().getString(R.string.app_language);
            String savedStr = adapter.getStr(langStrKey);
            // A real tag is written only when it differs from the stored one. Example: stored "en"
            // and a click on "fr" saves "fr" and sets that locale, while a second click on "en"
            // writes nothing.
            if(!TextUtils.isEmpty(tag)) {
                if (TextUtils.isEmpty(savedStr) || !savedStr.equals(tag)) {
                    adapter.saveStr(langStrKey, tag);
                    ViewUtils.setLocale(context, tag);
                }
            } else {
                // For the system choice, the stored key is removed and the locale is set with the
                // empty tag.
                if(savedStr != tag) {
                    adapter.remove(langStrKey);
                    ViewUtils.setLocale(context, tag);
                }
            }

            // The activity is recreated after every click, even when nothing was saved.
            if (hostCls.activity != null) {
                hostCls.activity.setActRestarted(true);
                hostCls.activity.recreate();
            }
            // hide triggers onDismiss and then release, which sets hostCls to null, so this must
            // stay the last step.
            hostCls.hide();
        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {

        }

        @Override
        public void release() {
            hostCls = null;
        }
    }
}
