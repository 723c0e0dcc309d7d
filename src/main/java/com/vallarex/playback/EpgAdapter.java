/*
 * Backs the programme-guide list of EpgObj entries held in a SparseArray looked up by position,
 * with the count cached in epgNum by setDatas. Each row shows "start-end title" and an icon. The
 * entry equal to curEpg gets the onplay icon and an appended hint, but only while an attached
 * ChalAdapter reports its selected and current channel indexes as equal; every other row gets the
 * huikan icon. Current and selected indexes are plain fields set by callers, and next and prev
 * step from curEpgIndex, clamped to the list bounds.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.video.notime.R;
import com.utils.AppMain;

public class EpgAdapter extends BaseAdapter {
    public int                 curEpgIndex;
    public EpgObj              curEpg;
    public int                 selEpgIndex;
    public SparseArray<EpgObj> epgList;
    public int                 epgNum;
    /**
     * Built once from AppMain.ctx() when the adapter is created, rather than from the parent's
     * context.
     */
    public LayoutInflater      layoutInflater = LayoutInflater.from(AppMain.ctx());
    /**
     * Shared by every getView call and emptied before each row is built.
     */
    public StringBuilder       stringBuilder  = new StringBuilder();
    /**
     * Until a ChalAdapter is attached, no row is marked as playing.
     */
    public ChalAdapter         chalAdapter;

    public void attachChalAdapter(ChalAdapter chalAdapter) {
        this.chalAdapter = chalAdapter;
    }

    @Override
    public int getCount() {
        return epgNum;
    }

    public EpgObj getCurEpg() {
        return curEpg;
    }

    public int getCurEpgIndex() {
        return curEpgIndex;
    }

    @Override
    public Object getItem(int position) {
        // Null for a null list or a position at or past epgNum; other positions are looked up as
        // keys.
        return epgList != null && position < epgNum ? epgList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelEpgIndex() {
        return selEpgIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        ViewHolder     viewHolder;
        EpgObj         epg        = null;
        boolean        notCurPlay = true;
        StringBuilder  sb         = this.stringBuilder;
        LayoutInflater inflater   = layoutInflater;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epgitem, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.epgitem);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.epgImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reads the array directly, so every key from 0 to epgNum-1 needs an entry.
        epg = epgList.get(position);
        sb.setLength(0);
        sb.append(epg.getShowPlayTime()).append("-").append(epg.getShowEndTime()).append(" ").append(epg.getTitle());
        // the programme now playing on the current channel gets the playing mark and hint
        if (chalAdapter != null && chalAdapter.isSameChal() && curEpg != null && curEpg.equals(epg)) {
            // The match relies on EpgObj's equals, so whatever that method compares decides which
            // row is marked.
            notCurPlay = false;
            sb.append("(再次点击全屏)");
            viewHolder.title.setText(sb);
            viewHolder.iv.setImageResource(R.drawable.onplay);
        }
        // Both branches set the same text; this flag only decides the icon and whether the hint
        // was appended.
        if (notCurPlay) {
            viewHolder.title.setText(sb);
            viewHolder.iv.setImageResource(R.drawable.huikan);
        }
        return convertView;
    }

    public EpgObj next() {
        int index = curEpgIndex + 1;
        // With epgNum 5 and curEpgIndex 4, the index 5 is clamped to 4 and the current entry comes
        // back. With epgNum 0 the index becomes -1, and the lookup returns null because no such
        // key exists.
        index = index >= epgNum ? epgNum - 1 : index;
        return epgList == null ? null : epgList.get(index);
    }

    public EpgObj prev() {
        int index = curEpgIndex - 1;
        // From curEpgIndex 0 the index stays 0, so the first entry is returned again.
        index = index < 0 ? 0 : index;
        return epgList == null ? null : epgList.get(index);
    }

    public void setCurEpg(EpgObj curEpg) {
        this.curEpg = curEpg;
    }

    public void setCurEpgIndex(int index) {
        this.curEpgIndex = index;
    }

    public void setDatas(SparseArray<EpgObj> epgs) {
        this.epgList = epgs;
        this.epgNum = epgs == null ? 0 : epgs.size();
        notifyDataSetChanged();
    }

    public void setSelEpgIndex(int selEpgIndex) {
        this.selEpgIndex = selEpgIndex;
    }

    public static class ViewHolder {
        public TextView  title;
        public ImageView iv;
    }
}
