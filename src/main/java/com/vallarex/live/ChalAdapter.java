/*
 * Backs a list view of channel rows, each showing an optional numeric id, a name and an icon that
 * Glide loads into a per-row target holding the ImageView only weakly. getView reuses recycled
 * rows through the ViewHolder kept in the row's tag. Before a recycled row is rebound, the target
 * left on its image view's tag is released, so a late load for the old row cannot paint the reused
 * view. Relative icon paths are prefixed with the current data host from HostUtil. While the
 * parent MListView has skipBinding set, rows are returned without being filled.
 */
package com.vallarex.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;

import com.global.video.notime.R;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.views.MListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChalAdapter extends BaseAdapter { public static final String  TAG = ChalAdapter.class.getSimpleName();
    public            List<Chal>    chals;
    /**
     * Shared by every getView call and emptied with setLength(0) before each use, so its contents
     * only describe the row bound most recently.
     */
    public            StringBuilder stringBuilder = new StringBuilder();
    /**
     * Set through setCurName and compared with each Chal's name in getView.
     */
    public            String        name;

    public ChalAdapter(List<Chal> chals) {
        super();
        this.chals = chals;
        // A null list becomes an empty ArrayList, so chals is never null afterwards and getCount,
        // getItem and getView need no null check; a non-null list is kept by reference.
        if (this.chals == null) this.chals = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return chals.size();
    }

    @Override
    public Object getItem(int position) {
        return chals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder  = null;
        View       rootV   = null;
        if (convertView == null) {
            holder = new ViewHolder();
            rootV = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.epg_item, null);
            holder.firstImgV = (ImageView) rootV.findViewById(R.id.imgPlayTag);
            holder.firstTextV = (TextView) rootV.findViewById(R.id.channelName);
            holder.imgV = (ImageView) rootV.findViewById(R.id.channelImg);
            rootV.setTag(holder); // 把ViewHolder标志在自定义的布局中，以便其他地方调用
        } else {
            holder = (ViewHolder) convertView.getTag();
            rootV = convertView;
            // The image view's tag holds the MImageTarget from the previous bind. Releasing it
            // clears its weak reference, so if that load finishes later its callbacks find null
            // and leave this reused view alone.
            MImageTarget imageTarget = (MImageTarget) holder.imgV.getTag();
            if (imageTarget != null) {
                MLog.e(TAG, "have old glide request, release");
                imageTarget.release();
            }
            // Clears the tag and the old icon so nothing stale shows before the new load
            // completes.
            holder.imgV.setTag(null);
            holder.imgV.setImageDrawable(null);
        }
        // Assumes the parent is always an MListView; any other parent type fails this cast.
        MListView listView = (MListView) parent;
        // A skipped row is returned as it stands: a recycled row keeps its old text, but its image
        // was already cleared above.
        if (listView.skipBinding) return rootV;
        final Chal chal = chals.get(position);
        stringBuilder.setLength(0);
        // Id 12 and name "News" give "12 News"; id 0 gives " News" with a leading space.
        stringBuilder.append(chal.getId() == 0 ? "" : chal.getId()).append(" ").append(chal.getName());
        holder.firstTextV.setText(stringBuilder);
        if (!TextUtils.isEmpty(name) && name.equals(chal.getName())) {
            holder.firstImgV.setVisibility(View.GONE);
        } else holder.firstImgV.setVisibility(View.GONE);
        String imgPath = chal.getIcon();
        // Paths beginning with "http", which also covers "https", are used unchanged, and an empty
        // or null path is passed on as is. Any other path is appended to the host string with no
        // separator added, so "logo/7.png" simply follows the host text.
        if (!TextUtils.isEmpty(imgPath) && !imgPath.startsWith("http")) {
            imgPath = String.format("%s%s", HostUtil.Ins().getCurDataHost(), imgPath);
        }
        Log.i(TAG, "icon " + imgPath);
        Context context = rootV.getContext();
        // A new target is made for each bind and parked in the image view's tag so the next
        // recycle of this row can release it.
        MImageTarget imageTarget = new MImageTarget(holder.imgV);
        holder.imgV.setTag(imageTarget);
        Glide.with(context)
                    .load(imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageTarget);
        return rootV;
    }

    public void setCurName(String name) {
        this.name = name;
    }

    /**
     * Glide target that draws into an ImageView reached through a weak reference. It stores no
     * Request, since setRequest ignores its argument and getRequest returns null, and its
     * lifecycle and size-callback hooks do nothing.
     */
    public static class MImageTarget extends SimpleTarget<Drawable> {
        public WeakReference<ImageView> reference;

        public MImageTarget(ImageView imageV) {
            reference = new WeakReference<>(imageV);
        }

        /**
         * After this call both result callbacks return at once, so a load that is still running
         * never reaches the view.
         */
        public void release() {
            reference.clear();
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void setRequest(@Nullable Request request) {
        }

        @Nullable
        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            ImageView imageV = reference.get();
            if (imageV == null) return;
            // A loaded icon is stretched to fill the view.
            imageV.setScaleType(ImageView.ScaleType.FIT_XY);
            imageV.setImageDrawable(resource);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            ImageView imageV = reference.get();
            if (imageV == null) return;
            // Only the scale type and the default icon are set here; the error drawable Glide
            // passes in is ignored.
            imageV.setScaleType(ImageView.ScaleType.FIT_CENTER); // 固定显示样式
            imageV.setImageResource(R.drawable.icon_def);         // 加载默认图标
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {
        }
    }
}
