/*
 * Builds a centered popup menu with four buttons (search, filter, favorites/history, language)
 * that all share one click listener. A click either swaps the host activity's fragment or asks the
 * host fragment to open its filter or language window, and then dismisses the popup. release()
 * drops the links from the window and its listener to the activity and fragment, so any later
 * click returns without acting.
 */
package com.models.vod.views;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import app.ui.listener.PopupHost;
import app.vod.detail.FavHistoryFragment;
import app.vod.detail.SearchFragment;
import app.vod.detail.VodMainFragment;

import com.global.video.notime.R;
import com.models.vod.base.BaseActivity;

public class MainMenuWindow implements PopupHost {
    public static final String TAG = "MainMenuWindow";

    /**
     * the fragment that shows this window.
     */
    public Fragment fragment;
    public BaseActivity activity;
    public PopupWindow window;
    public Button searchV,filterV,favHistoryV,languageV;
    public MOnClickListener mOnClickListener;

    public MainMenuWindow(Fragment fragment){
        if (fragment == null){
            new IllegalArgumentException("fragment params not null for MainMenuWindow Object");
        }
        this.fragment = fragment;
        // The fragment must already be attached to a BaseActivity subclass, because the activity
        // supplies both the inflater and the resources used below.
        activity = (BaseActivity)fragment.getActivity();
        // Inflated with no parent, so the popup's width and height set on the next lines decide
        // the size.
        View rootV = LayoutInflater.from(activity).inflate(R.layout.vod_main_menu_layout,null);

        searchV = rootV.findViewById(R.id.main_menu_search);
        filterV = rootV.findViewById(R.id.main_menu_filter);
        favHistoryV = rootV.findViewById(R.id.main_menu_fav_history);
        languageV = rootV.findViewById(R.id.main_menu_language);

        mOnClickListener = new MOnClickListener(this);
        searchV.setOnClickListener(mOnClickListener);
        filterV.setOnClickListener(mOnClickListener);
        favHistoryV.setOnClickListener(mOnClickListener);
        languageV.setOnClickListener(mOnClickListener);

        Resources res = activity.getResources();
        // The width is fixed by a dimension resource and the height wraps the four buttons.
        window = new PopupWindow(rootV,(int)res.getDimension(R.dimen.vod_main_menu_window_width),ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        // A non-null background lets the popup dismiss on an outside touch or the back key, and
        // focusable lets D-pad keys reach the buttons.
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    public void hide() {
        window.dismiss();
    }

    /**
     * Does not dismiss the popup; it only breaks the references, so hide() must be called
     * separately if the popup is still showing.
     */
    public void release() {
        activity = null;
        fragment = null;
        if (mOnClickListener != null){
            mOnClickListener.release();
            mOnClickListener = null;
        }
    }

    /**
     * referView only supplies the window token; the popup is centered in that window with no
     * offset.
     */
    public void show(View referView) {
        window.showAtLocation(referView, Gravity.CENTER,0,0);
    }

    /**
     * A static class holding the host explicitly, so that release() can cut the link to the
     * window.
     */
    public static class MOnClickListener implements View.OnClickListener{
        public MainMenuWindow hostCls;
        public MOnClickListener(MainMenuWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View v) {
            if (hostCls == null){
                return;
            }
            switch (v.getId()){
                case R.id.main_menu_search:{
                    hostCls.activity.changeFragment(new SearchFragment());
                } break;
                case R.id.main_menu_filter:{
                    // Filter and language only act when the host fragment is a VodMainFragment;
                    // for any other fragment the click just closes the menu.
                    if (hostCls.fragment instanceof VodMainFragment){
                        ((VodMainFragment)hostCls.fragment).showFilterWindow();
                    }
                } break;
                case R.id.main_menu_language:{
                    if (hostCls.fragment instanceof VodMainFragment){
                        ((VodMainFragment)hostCls.fragment).showLanguageWindow();
                    }
                } break;
                case R.id.main_menu_fav_history:{
                    hostCls.activity.changeFragment(new FavHistoryFragment());
                } break;
            }
            // Runs after every click that gets past the null check, whatever the id, so the menu
            // always closes.
            hostCls.hide();
        }

        public void release(){
            hostCls = null;
        }
    }
}
