package app.listeners.common;

import android.view.View;

/**
 * Told when an adapter's item gains the selection.
 */
public interface OnAdapterItemListener {
    /**
     * position is the adapter position of the item whose view is view.
     */
    void onItemSelected(View view, int position);
}
