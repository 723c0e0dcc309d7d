/*
 * Backs the playback channel list from a SparseArray of Chal looked up by position. It tracks two
 * positions: a current channel and a selected one. setDatas stores the array and caches its size
 * in chalNum, so the count changes only through setDatas. setCurChalIndex moves both the current
 * and the selected position to one index, while setSelChalIndex moves only the selection.
 * isSameChal compares the two indexes.
 */
package com.vallarex.playback;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.video.notime.R;

public class ChalAdapter extends BaseAdapter {
    public SparseArray<Chal> chals;
    public int               chalNum;
    public int               curChalIndex;
    public Chal              curChal;
    public int               selChalIndex;
    public Chal              selChal;

    @Override
    public int getCount() {
        return chalNum;
    }

    public Chal getCurChal() {
        return curChal;
    }

    @Override
    public Object getItem(int position) {
        // Looks up by key equal to position, so the array is expected to hold keys 0 to chalNum-1.
        // A missing key, a null array or a position at or past chalNum gives null.
        return chals != null && position < chalNum ? chals.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Chal getSelChal() {
        return selChal;
    }

    public int getSelChalIndex() {
        return selChalIndex;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View       rootV  = null;
        if (convertView == null) {
            holder = new ViewHolder();
            rootV = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chalitem, viewGroup, false);
            holder.idTextV = (TextView) rootV.findViewById(R.id.chalitem_order);
            holder.nameTextV = (TextView) rootV.findViewById(R.id.chalitem);
            rootV.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rootV = convertView;
        }
        // Reads the array directly without getItem's checks, so every key from 0 to chalNum-1
        // needs a Chal.
        final Chal chal = chals.get(index);
        holder.idTextV.setText(String.valueOf(chal.getId()));
        holder.nameTextV.setText(chal.getName());
        return rootV;
    }

    public boolean isSameChal() {
        // Compares indexes only, not the Chal objects themselves.
        return selChalIndex == curChalIndex;
    }

    public void setCurChal(Chal curChal) {
        this.curChal = curChal;
    }

    public void setCurChalIndex(int index) {
        curChalIndex = index;
        selChalIndex = curChalIndex;
        // For example, setCurChalIndex(3) sets both indexes to 3 and both Chal fields to the entry
        // at key 3, or to null if 3 is not below chalNum.
        curChal = (Chal) this.getItem(curChalIndex);
        selChal = curChal;
    }

    public void setDatas(SparseArray<Chal> groups) {
        this.chals = groups;
        // A null array gives a count of 0.
        this.chalNum = groups == null ? 0 : groups.size();
        notifyDataSetChanged();
    }

    public void setSelChal(Chal selChal) {
        this.selChal = selChal;
    }

    public void setSelChalIndex(int index) {
        selChalIndex = index;
        selChal = (Chal) this.getItem(index);
    }

    public static class ViewHolder {
        public TextView nameTextV;
        public TextView idTextV;
    }
}
