/*
 * Holds an array of layout item entries indexed by position, growing it on demand. It starts at
 * eleven or more slots and doubles after that, capped at maxCapacity unless unbounded is set.
 */
package widget.tvlayout;

import com.owen.tvrecyclerview.BaseLayoutManager;

import java.util.Arrays;

public class ItemEntryCache {
    public BaseLayoutManager.ItemEntry[] entries;
    public int maxCapacity;
    public boolean unbounded;

    /**
     * A first call allocates max(index, 10) + 1 slots, e.g. index 3 gives 11. Growth doubles until
     * the length exceeds index: from 11 with index 25 it goes to 22, then 44, or 30 when bounded
     * with maxCapacity 30. Old entries are copied and the new tail is null.
     */
    public final void ensureCapacity(int index) {
        if (entries == null) {
            entries = new BaseLayoutManager.ItemEntry[Math.max(index, 10) + 1];
            Arrays.fill(entries, null);
        } else if (index >= entries.length) {
            int oldLength = entries.length;
            int newLength = oldLength;
            while (newLength <= index) {
                newLength *= 2;
            }
            newLength = unbounded ? newLength : Math.min(newLength, maxCapacity);
            BaseLayoutManager.ItemEntry[] oldEntries = entries;
            entries = new BaseLayoutManager.ItemEntry[newLength];
            System.arraycopy(oldEntries, 0, entries, 0, oldEntries.length);
            Arrays.fill(entries, oldEntries.length, entries.length, null);
        }
    }
}
