package app.vod.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listener.ItemEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The year row of the filter popup: "all" followed by the last twenty years, newest first, each
 * in a focusable text view of a fixed width. The shown text is the year the filter sends.
 */
public class YearAdapter extends RecyclerView.Adapter<YearAdapter.ViewHolder> {
    private static final int YEAR_COUNT = 20;
    public int itemWidth;
    /**
     * Position 0 is the "all" text; position p from 1 holds the year p-1 before the current one.
     */
    public List<String> years = new ArrayList<>();
    public int selectedPosition;
    public RecyclerView recyclerView;
    public List<ItemEventListener> listeners = new ArrayList<>();
    public final CategoryAdapter.ItemEvents events = new CategoryAdapter.ItemEvents(listeners);

    public YearAdapter(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(CategoryAdapter.newItemView(parent, itemWidth, events));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(years.get(position));
        holder.textView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return years.size();
    }

    public void addRvItemListener(ItemEventListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /** Fills the row with allStr and the years from this one back, and selects sel. */
    public void setData(String allStr, int sel) {
        years.clear();
        years.add(allStr);
        // The year comes from the device clock in the default time zone and is read on every call,
        // so the list follows a change of year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < YEAR_COUNT; i++) {
            years.add(String.valueOf(year - i));
        }
        // sel indexes this 21-entry list, with 0 meaning "all".
        selectedPosition = sel;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelected(int position) {
        selectedPosition = position;
    }

    public void clearSelected() {
        selectedPosition = -1;
    }

    /** Rebinds the entries in place, so their holders stay reachable by position. */
    public void notifyDataChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /** The holder of the selected entry, or null while it is not laid out. */
    public ViewHolder getSelectedHolder() {
        // This is also null when nothing is selected (-1). Every holder here is this ViewHolder,
        // so the cast holds.
        return recyclerView == null ? null : (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
    }

    public void focusItem(int position) {
        CategoryAdapter.focusItem(recyclerView, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
