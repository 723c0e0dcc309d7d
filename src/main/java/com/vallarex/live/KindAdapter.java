/*
 * Backs a list view of category rows, each showing the text from the Kind's getTrueName. kinds
 * stays null until setDatas stores a list and notifies observers; until then getCount returns 0.
 * Rows are reused through the ViewHolder kept in their tag. Binding is skipped while the parent
 * MListView has skipBinding set.
 */
package com.vallarex.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.global.video.notime.R;
import com.views.MListView;

import java.util.List;

public class KindAdapter extends BaseAdapter {
    public List<Kind> kinds;

    @Override
    public int getCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @Override
    public Object getItem(int position) {
        if (getCount() >= 0) return kinds.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder  = null;
        View       rootV   = null;
        boolean    invalid = false;
        if (convertView == null) {
            holder = new ViewHolder();
            rootV = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.kind_item, null);
            holder.firstTextV = (TextView) rootV.findViewById(R.id.kind_name);
            rootV.setTag(holder); // 把ViewHolder标志在自定义的布局中，以便其他地方调用
        } else {
            holder = (ViewHolder) convertView.getTag();
            rootV = convertView;
        }
        MListView listView = (MListView) parent;
        // When binding is skipped, a recycled row keeps the text of whatever kind it showed
        // before.
        if (listView.skipBinding) {
            invalid = true;
        }
        if (invalid) return rootV;
        // Requires position to be below kinds.size(), which getCount guarantees for positions the
        // list asks for.
        holder.firstTextV.setText(kinds.get(position).getTrueName());
        return rootV;
    }

    public void setDatas(List<Kind> kinds) {
        this.kinds = kinds;
        notifyDataSetChanged();
    }
}
