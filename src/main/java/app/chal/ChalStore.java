/*
 * Holds the live channel catalogue: a list of kinds, a map from kind name to that kind's channels,
 * and the selection indices the UI reads. A ChalLoadTask runs on a worker thread. It fetches the
 * catalogue through the shared UpdateChecker link, parses it, and swaps in fresh chalMap and kinds
 * collections. It then copies the parser's indices and counts into this store and calls
 * onGetDataOver on each registered activity listener. Readers such as getChals, getKindName and
 * updateCurrentChal read these fields without locking, so they see whatever the last finished load
 * left. cancelLoad cancels the pending future and detaches the task from this store.
 */
package app.chal;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.link.LinkManager;
import app.live.parse.ChannelParser;
import app.service.UpdateChecker;

import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ChalStore {

    /**
     * Keyed by kind name; null until the first load completes.
     */
    public ArrayMap<String, ArrayList<Chal>> chalMap;
    public ArrayList<Kind> kinds;
    /**
     * ChalLoadTask sets this to true only when the parsed catalogue has at least one channel and
     * at least one kind.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);

    public int allChalCount;
    public int chalCount; // 频道数目
    public int selectedKindIndex;
    public int selectedChalIndex;
    /**
     * Atomic so other threads can read the chosen channel; updateCurrentChal refreshes it from the
     * selected kind and channel indices.
     */
    public AtomicReference<Chal> currentChal = new AtomicReference<>();
    /**
     * Copied from kinds.size() after each load; getKindName treats zero as having no kinds.
     */
    public int kindListSize;
    public int listChalCount;
    public int listChalIndex;

    public ChalLoadTask loadTask;
    public Future<?> loadFuture;

    // chal获取类型的频道列表
    public List<Chal> getChals(String kindName) {
        List<Chal> chals;
        // An empty name or a store that has not loaded yet gives an empty list.
        if (TextUtils.isEmpty(kindName) || chalMap == null) {
            chals = Collections.emptyList();
        } else {
            // For a kind name with no entry, getOrDefault returns null, so callers can get null as
            // well as an empty list.
            chals = chalMap.getOrDefault(kindName, null);
        }
        return chals;
    }


    // 当前类型名称
    public String getSelectedKindName() {
        return getKindName(selectedKindIndex);
    }

    // 当前频道名称
    public String getCurrentChalName() {
        Chal chal = currentChal.get();
        String title = chal == null? "": chal.getName();
        if (TextUtils.isEmpty(title)) title = "";
        return title;
    }

    public int listKindIndex;

    // 列表中选中的类型名称
    public String getListKindName() {
        return getKindName(listKindIndex);
    }

    public boolean isLoading() {
        return loading.get();
    }

    public ChalStore() {
    }

    public final void cancelLoad() {
        if (loadFuture != null) {
            loadFuture.cancel(true);
            loadFuture = null;
        }
        if (loadTask != null) {
            loadTask.owner = null;
            loadTask = null;
        }
    }

    public String getKindName(int index) {
        // Only a negative index and an empty catalogue are screened here, so callers must pass an
        // index below kindListSize or ArrayList.get throws.
        Kind kind = index < 0 || kinds == null || kindListSize <= 0? null: kinds.get(index);
        String title = kind == null? "": kind.getName();
        if (TextUtils.isEmpty(title)) title = "";
        return title;
    }

    /**
     * Looks up the selected kind's list and refreshes chalCount from its size. It then stores the
     * channel at selectedChalIndex, or null when the index is out of range. For example, index 3
     * with 3 channels stores null.
     */
    public Chal updateCurrentChal() {
        List<Chal> chalList = getChals(getSelectedKindName());
        chalCount = chalList == null? 0: chalList.size();
        currentChal.set((selectedChalIndex >= 0 && selectedChalIndex < chalCount)? chalList.get(selectedChalIndex): null);
        return currentChal.get();
    }

    public static class ChalLoadTask implements Runnable {
        public ChalStore owner;

        public ChalLoadTask(ChalStore owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LinkManager link = UpdateChecker.getInstance();
            ArrayMap<String, ArrayList<Chal>> chalTypeMap = owner.chalMap;
            ArrayList<Kind> kindList = owner.kinds;
            try {
                int i = 0;
                String valStr = null;
                String val_url = "1-1-4";
                // retry up to 5 more times while the response is empty
                while (TextUtils.isEmpty(valStr = link.requestMethod(val_url)) && i++ < 5) {
                }
                MLog.d("ChalStore", String.format("ScanChalListTask valStr = %s", valStr));
                ChannelParser parser = new ChannelParser();
                // The parser receives the last response even when every attempt came back empty.
                parser.parseKinds(valStr);

                // New collections replace the old ones rather than clearing them, so a reader
                // still holding the previous map or list keeps an unchanged snapshot.
                owner.chalMap = new ArrayMap<String, ArrayList<Chal>>();
                owner.kinds = new ArrayList<>();
                // The cast selects the putAll overload that takes another SimpleArrayMap.
                if (parser.kindChals != null) owner.chalMap.putAll((SimpleArrayMap<String, ArrayList<Chal>>) parser.kindChals);
                if (parser.kinds != null) owner.kinds.addAll(parser.kinds);

                owner.selectedChalIndex = parser.curChalIndex;
                // Both list indices start at the parser's default kind index, while the selection
                // indices come from its current kind and channel.
                owner.listChalIndex = parser.defaultKindIndex;
                owner.listKindIndex = parser.defaultKindIndex;
                owner.selectedKindIndex = parser.curKindIndex;
                owner.chalCount = parser.curKindSize;
                owner.allChalCount = parser.chalCount;
                owner.kindListSize = owner.kinds.size();
                owner.loading.set(owner.allChalCount > 0 && owner.kindListSize > 0);

                if (owner != null) {
                    // Listeners are called on this worker thread, not the UI thread.
                    int count = link.getActListenerCount();
                    List<OnActListener> listenerList = link.getActListeners();
                    for (int j = 0; j < count; j++) {
                        listenerList.get(j).onGetDataOver();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dropping owner lets the store be released once the task finishes; cancelLoad
                // clears the same field from the store's side.
                owner = null;
            }
        }
    }

    /**
     * Matching uses Kind.equals through List.indexOf. The result is -1 for a null kind, no loaded
     * list, or no match.
     */
    public int indexOfKind(Kind kind) {
        int index = -1;
        if (kind != null && kinds != null) {
            index = kinds.indexOf(kind);
        }
        return index;
    }
}
