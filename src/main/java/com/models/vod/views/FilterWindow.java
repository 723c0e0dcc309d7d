/*
 * Builds a full-width popup docked at the bottom with four horizontal rows (kind, area, language,
 * year), each a RecyclerView with its own adapter and a static listener that points back here. A
 * click in any row marks that item selected, stores its name in a slot of selCategoryArr,
 * recomputes kid from the kind row, rewrites vodKind's name as the four slots joined by "|", sends
 * code 5 to the handler and dismisses the popup. D-pad up and down keys move focus between
 * neighbouring rows through handleRvFocusChange. The constructor only starts the filter load, and
 * the rows stay empty until initDatas supplies the lists.
 */
package com.models.vod.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vod.ui.adapters.CategoryAdapter;
import app.vod.ui.adapters.YearAdapter;
import app.vod.main.VodDataManager;
import app.ui.listener.ItemEventListener;
import app.ui.listener.PopupHost;

import app.util.ViewUtils;

import com.global.video.notime.R;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterWindow implements PopupHost {
    public static final String TAG = "FilterWindow";
    /**
     * One decoration instance is added to all four rows, so they all get the same item spacing.
     */
    public VodFilterCategoryItemDecoration itemDecoration;
    public RecyclerView kindRv, areaRv, langRv, yearRv;
    public LinearLayout kindRootV, areaRootV, langRootV, yearRootV;
    public CategoryAdapter categoryAdapter, areaAdapter, langAdapter;
    public YearAdapter yearAdapter;
    public PopupWindow window;
    public Handler handler;
    /**
     * The localized "all" label: it is the starting value of every selection slot and the only
     * data given to yearAdapter.
     */
    public String allStr;
    public VODKind vodKind;
    /**
     * Slot 0 holds the kind, 1 the area, 2 the language and 3 the year name; handleSel joins them
     * in this order.
     */
    public String[] selCategoryArr;
    /**
     * String form of the selected kind's kid, or "0" when the kind row is at position 0 or has no
     * kind; it stays null until the first selection.
     */
    public String kid;

    /**
     * Listeners are kept in fields as well as registered with the adapters; each holds a back
     * reference to this window.
     */
    public ItemEventListener kindListener, areaListener, langListener, yearListener;

    public FilterWindow(Fragment fragment, Handler handler) {
        allStr = fragment.getString(R.string.all);
        selCategoryArr = new String[4];
        Arrays.fill(selCategoryArr, allStr);

        // Filter entry whose pid and kid are both fixed to -4; only its name changes later, when
        // handleSel rewrites it.
        vodKind = new VODKind();
        vodKind.setPid(-4);
        vodKind.setKid(-4);
        vodKind.setName(fragment.getString(R.string.filter));
        Context context = fragment.getContext();
        itemDecoration = new VodFilterCategoryItemDecoration(context);
        this.handler = handler;

        View rootV = (LayoutInflater.from(fragment.getActivity()))
                .inflate(R.layout.vod_filter_window, null);
        TextView kindHV = rootV.findViewById(R.id.vod_filter_category_head_v);
        TextView areaHV = rootV.findViewById(R.id.vod_filter_area_head_v);
        TextView langHV = rootV.findViewById(R.id.vod_filter_lang_head_v);
        TextView yearHV = rootV.findViewById(R.id.vod_filter_year_head_v);
        kindHV.setText(fragment.getString(R.string.kind_head));
        areaHV.setText(fragment.getString(R.string.area_head));
        langHV.setText(fragment.getString(R.string.lang_head));
        yearHV.setText(fragment.getString(R.string.year_head));
        Resources resources = fragment.getResources();
        // All four adapters get the same item width, read from a dimension resource.
        int itemWidth = (int) resources.getDimension(
                R.dimen.vod_filter_category_item_width);

        kindRootV = rootV.findViewById(R.id.vod_filter_category_root_v);
        kindRv = rootV.findViewById(R.id.vod_filter_category_rv);

        kindRv.addItemDecoration(itemDecoration);
        kindRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                RecyclerView.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(itemWidth);
        kindRv.setAdapter(categoryAdapter);

        areaRootV = rootV.findViewById(R.id.vod_filter_area_root_v);
        areaRv = rootV.findViewById(R.id.vod_filter_area_rv);
        areaRv.addItemDecoration(itemDecoration);
        areaRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                RecyclerView.HORIZONTAL, false));
        areaAdapter = new CategoryAdapter(itemWidth);
        areaRv.setAdapter(areaAdapter);

        langRootV = rootV.findViewById(R.id.vod_filter_lang_root_v);
        langRv = rootV.findViewById(R.id.vod_filter_lang_rv);
        langRv.addItemDecoration(itemDecoration);
        langRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                RecyclerView.HORIZONTAL, false));
        langAdapter = new CategoryAdapter(itemWidth);
        langRv.setAdapter(langAdapter);

        yearRootV = rootV.findViewById(R.id.vod_filter_year_root_v);
        yearRv = rootV.findViewById(R.id.vod_filter_year_rv);
        yearRv.addItemDecoration(itemDecoration);
        yearRv.setLayoutManager(new LinearLayoutManager(fragment.getActivity(),
                RecyclerView.HORIZONTAL, false));
        yearAdapter = new YearAdapter(itemWidth);
        yearRv.setAdapter(yearAdapter);

        int windowHeight = (int) fragment.getResources().getDimension(
                R.dimen.vod_filter_category_window_height);
        window = new PopupWindow(rootV, RelativeLayout.LayoutParams.MATCH_PARENT,
                windowHeight);
        // A non-null background plus focusable lets the popup take D-pad keys and be dismissed by
        // outside touch or the back key.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setFocusable(true);
        window.setTouchable(true);

        categoryAdapter.addRvItemListener(kindListener = new KindRvItemListener(this));
        areaAdapter.addRvItemListener(areaListener = new AreaRvItemListener(this));
        langAdapter.addRvItemListener(langListener = new LangRvItemListener(this));
        yearAdapter.addRvItemListener(yearListener = new YearRvItemListener(this));
        // Only starts the load with the shared handler; nothing here fills the adapters.
        VodDataManager.getInstance().loadFilters(fragment.getContext(), this.handler);
    }


    /**
     * Shared by the kind, area and language rows; catIdx is the slot in selCategoryArr and posIdx
     * the clicked position. Example: with the kind row at position 3 whose kid is 12, a click on a
     * language stores its name in slot 2 and sets kid to "12".
     */
    private void handleOthCategorySel(CategoryAdapter adapter, int catIdx, int posIdx) {
        adapter.clearSelected();
        adapter.setSelected(posIdx);
        adapter.notifyDataChanged();
        VODKind kind = adapter.getKind(posIdx);
        selCategoryArr[catIdx] = kind.getName();
        // kid always comes from the kind row, whichever row was clicked; position 0 of that row
        // gives "0" just like a missing kind.
        VODKind cKind = categoryAdapter.getKind(categoryAdapter.getSelectedPosition());
        kid = String.valueOf((cKind != null && categoryAdapter.getSelectedPosition() != 0) ?
                cKind.getKid() : 0);
        // The message goes out before the popup is dismissed, so vodKind and kid already hold the
        // new values when it is sent.
        handleSel();
        hide();
    }

    /**
     * With slots a, b, c, d the name becomes "a|b|c|d", and code 5 is then sent through
     * Utils.sendMsg.
     */
    private void handleSel() {
        String name = String.format("%s|%s|%s|%s", selCategoryArr[0],
                selCategoryArr[1], selCategoryArr[2], selCategoryArr[3]);
        vodKind.setName(name);
        Utils.sendMsg(handler, 5);
    }

    /**
     * The year is read from the selected holder's TextView, not from adapter data. When
     * getSelectedHolder returns null, nothing is stored and no message is sent, but the popup
     * still hides.
     */
    private void handleYearCategorySel(int position) {
        yearAdapter.clearSelected();
        yearAdapter.setSelected(position);
        yearAdapter.notifyDataChanged();
        YearAdapter.ViewHolder holder = yearAdapter.getSelectedHolder();
        if(null != holder) {
            selCategoryArr[3] = holder.textView.getText().toString();
            VODKind kind = categoryAdapter.getKind(categoryAdapter.getSelectedPosition());
            kid = String.valueOf(
                    (kind != null && categoryAdapter.getSelectedPosition() != 0) ?
                    kind.getKid() : 0);
            handleSel();
        }
        hide();
    }

    /**
     * Returns kid as set by the last selection, so null before any item has been clicked.
     */
    public String getExContent() {
        return kid;
    }

    public VODKind getVodKind() {
        return vodKind;
    }

    // Blocks focus in the left row (if given) and moves focus to the selected item of the next row
    public void handleRvFocusChange(final LinearLayout rootV, final RecyclerView rv,
                             final LinearLayout fRootV, final RecyclerView fRv,
                             final CategoryAdapter adapter, final YearAdapter yearAdapter) {
        // Leaving a row: focus is turned off for both the container and the list, and descendants
        // are blocked, so D-pad moves cannot land back in it until it is entered again.
        if(rootV != null && rv != null) {
            ViewUtils.setFocus(rootV, false ,false);
            ViewUtils.setFocus(rv, false ,false);
            rootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // Entering a row: the container becomes focusable at once. Descendant focus is restored
        // and the selected item focused only in a posted Runnable, which runs on a later pass of
        // the UI thread after the current event has been handled.
        if(null != fRootV && null != fRv) {
            ViewUtils.setFocus(fRootV, true ,false);
            fRootV.post(new Runnable() {
                @Override
                public void run() {
                    fRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    // Exactly one adapter is expected; if both are passed, the CategoryAdapter
                    // wins.
                    if(null != adapter) adapter.focusItem(adapter.getSelectedPosition());
                    else if(null != yearAdapter) yearAdapter.focusItem(yearAdapter.getSelectedPosition());
                }
            });
        }
    }

    public void hide() {
        window.dismiss();
    }

    /**
     * Replaces every row's data and resets each selection to position 0. If the popup is already
     * on screen, focus is put back on the kind row's selected item.
     */
    public void initDatas(ArrayList<VODKind> kinds, ArrayList<VODKind> areas, ArrayList<VODKind> langs) {
        categoryAdapter.setData(kinds, 0);
        areaAdapter.setData(areas, 0);
        langAdapter.setData(langs, 0);
        yearAdapter.setData(allStr, 0);
        if(window.isShowing()) {
            handleRvFocusChange(null,
                    null, kindRootV, kindRv, categoryAdapter, null);
        }
    }

    /**
     * show and hide both dereference window, so neither may be called after this.
     */
    public void release() {
        hide();
        handler = null;
        window = null;
        kindRv = null;
        kindRootV = null;
    }

    /**
     * anchorV only supplies the window token; the popup sits at the bottom with zero offsets and
     * then focuses the kind row.
     */
    public void show(View anchorV) {
        window.showAtLocation(anchorV, Gravity.BOTTOM, 0, 0);
        handleRvFocusChange(null,
                null, kindRootV, kindRv, categoryAdapter, null);
    }

    /**
     * Top row: a click selects a kind and then blocks this row without a target, since the popup
     * is hidden by then; only DPAD_DOWN is handled, moving to the area row.
     */
    public static class KindRvItemListener implements ItemEventListener {
        public FilterWindow hostCls;
        public KindRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int position) {
            // hostCls is null after release, and from then on every callback does nothing.
            if (hostCls == null) return;
            hostCls.handleOthCategorySel(hostCls.categoryAdapter, 0, position);
            hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv, null,
                    null, null, null);
        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hostCls.handleRvFocusChange(hostCls.kindRootV, hostCls.kindRv,
                            hostCls.areaRootV, hostCls.areaRv, hostCls.areaAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            hostCls = null;
        }
    }

    /**
     * Second row: a click stores slot 1; DPAD_UP returns to the kind row and DPAD_DOWN moves to
     * the language row.
     */
    public static class AreaRvItemListener implements ItemEventListener {
        public FilterWindow hostCls;
        public AreaRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (hostCls == null) return;
            hostCls.handleOthCategorySel(hostCls.areaAdapter, 1, position);
            hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                    null, null, null, null);
        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.kindRootV, hostCls.kindRv, hostCls.categoryAdapter, null);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    hostCls.handleRvFocusChange(hostCls.areaRootV, hostCls.areaRv,
                            hostCls.langRootV, hostCls.langRv, hostCls.langAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Third row: a click stores slot 2; DPAD_UP goes to the area row and DPAD_DOWN to the year
     * row.
     */
    public static class LangRvItemListener implements ItemEventListener {
        public FilterWindow hostCls;
        public LangRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (hostCls == null) return;
            hostCls.handleOthCategorySel(hostCls.langAdapter, 2, position);
            hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                    null, null, null, null);
        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.areaRootV, hostCls.areaRv, hostCls.areaAdapter, null);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The year row uses a YearAdapter, so it is passed in the last parameter and
                    // the CategoryAdapter one is null.
                    hostCls.handleRvFocusChange(hostCls.langRootV, hostCls.langRv,
                            hostCls.yearRootV, hostCls.yearRv, null, hostCls.yearAdapter);
                    break;
            }
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }

    /**
     * Bottom row: a click goes through handleYearCategorySel, and only DPAD_UP is handled,
     * returning to the language row.
     */
    public static class YearRvItemListener implements ItemEventListener {
        public FilterWindow hostCls;
        public YearRvItemListener(FilterWindow hostCls) {
            this.hostCls = hostCls;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (hostCls == null) return;
            hostCls.handleYearCategorySel(position);
            hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv,
                    null, null, null, null);
        }

        @Override
        public void onItemSelected(View v, int position) {

        }

        @Override
        public void onItemKey(View v, int position, KeyEvent keyEvent, int keyCode) {
            if (hostCls == null) return;
            switch(keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    hostCls.handleRvFocusChange(hostCls.yearRootV, hostCls.yearRv,
                            hostCls.langRootV, hostCls.langRv, hostCls.langAdapter, null);
                    break;
            }
        }

        @Override
        public void release() {
            this.hostCls = null;
        }
    }
}
