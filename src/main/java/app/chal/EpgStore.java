/*
 * Caches playback guide data: a seven-day date list, channels keyed by id, and per-channel,
 * per-date programme lists. loadChalList submits a WeekLoadTask, and loadingFlag keeps a second
 * one from being submitted while it runs. That task builds the dates from today backwards, fetches
 * and parses the channel list, stores it and notifies activity listeners. loadEpg submits an
 * EpgLoadTask that checks epgCache by channel id and date. It downloads and parses that day's JSON
 * only when the date has no entry, then hands the list to each registered OnEpgListener on its
 * activity's UI thread. clear drops all state, including the listener list.
 */
package app.chal;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import app.listeners.common.OnEpgListener;
import app.live.parse.epg.ChalListParser;
import app.live.parse.epg.EpgParser;
import app.service.UpdateChecker;

import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.EpgObj;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;

import playback.handlers.EpgDataTask;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EpgStore {

    /**
     * Channel id, then date string, then the programme array the EpgParser produced for that day.
     */
    public ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>> epgCache;
    /**
     * Copy-on-write so EpgLoadTask can iterate it while listeners are added or removed on other
     * threads.
     */
    public List<OnEpgListener> epgListeners = new CopyOnWriteArrayList<>();
    /**
     * Tracks the list size by hand; only addOnEpgListener and delOnEpgListener change it, and
     * clear leaves it as it is.
     */
    public int listenerCount = 0;

    public SparseArray<ChalDate> dates;
    public SparseArray<Chal> chalsById;
    public AtomicBoolean loaded = new AtomicBoolean(false);
    public AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public int chalListSize;
    public int dateCount;

    public SparseArray<Chal> getChals() {
        return chalsById;
    }

    public void addOnEpgListener(OnEpgListener listener) {
        // A listener already in the list is ignored, so it never receives the same result twice.
        if (listener != null && epgListeners.indexOf(listener) < 0) {
            epgListeners.add(listener);
            listenerCount++;
        }
    }

    public SparseArray<ChalDate> getDates() {
        return dates;
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Nulls the listener list and all caches and resets both flags, so the store must be loaded
     * again before use.
     */
    public void clear() {
        if (epgListeners != null) {
            epgListeners.clear();
            epgListeners = null;
        }
        if (chalsById != null) {
            chalsById.clear();
            chalsById = null;
        }

        if (dates != null) {
            dates.clear();
            dates = null;
        }
        if (epgCache != null) {
            epgCache.clear();
            epgCache = null;
        }
        loaded.set(false);
        loadingFlag.set(false);
    }

    public void delOnEpgListener(OnEpgListener listener) {
        if (listener != null && epgListeners.indexOf(listener) >= 0) {
            epgListeners.remove(listener);
            listenerCount--;
        }
    }

    public void loadChalList() {
        if (!loadingFlag.get()) {
            // loaded stays false until the task finishes and reports at least one channel.
            loaded.set(false);
            loadingFlag.set(true);
            UpdateChecker.getInstance().submit(new WeekLoadTask(this));
        }
    }

    public void loadEpg(String chalId, String date) {
        MLog.d("EpgStore", "updateEpg " + chalId + " " + date);
        // Each call submits its own task; a date already cached is answered from epgCache without
        // a download.
        UpdateChecker.getInstance().submit(new EpgLoadTask(this, chalId, date));
    }

    public static class WeekLoadTask implements Runnable {
        public EpgStore owner;

        public WeekLoadTask(EpgStore owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            try {
                if (owner.epgCache != null) {
                    owner.epgCache.clear();
                }
                if (owner.chalsById != null) {
                    owner.chalsById.clear();
                }
                // The guide cache is rebuilt whenever the channel list is reloaded.
                owner.epgCache = new ArrayMap<String, ArrayMap<String, SparseArray<EpgObj>>>();

                // today and the six days before it
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar cal = Calendar.getInstance();
                owner.dates = new SparseArray<>();
                ChalDate date = new ChalDate();
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekId runs
                // from 0 for Sunday to 6 for Saturday.
                date.setWeekId(cal.get(Calendar.DAY_OF_WEEK) - 1);
                date.setDate(sdf.format(cal.getTime()));
                owner.dates.put(0, date);
                // Index 0 is today and index j is j days earlier, so index 6 is six days ago.
                for (int j = 1; j < 7; j++) {
                    cal.add(Calendar.DATE, -1);
                    date = new ChalDate();
                    date.setWeekId(cal.get(Calendar.DAY_OF_WEEK) - 1);
                    date.setDate(sdf.format(cal.getTime()));
                    owner.dates.put(j, date);
                }

                owner.dateCount = 7;

                String valStr = null;
                String val_url = "1-1-8";
                // One request with no retry; an empty response leaves the parser with nothing, and
                // chalListSize then decides loaded.
                valStr = UpdateChecker.getInstance().requestMethod(val_url);
                Log.d("EpgStore", String.format("ScanChalListTask valStr = %s", valStr));

                ChalListParser parser = new ChalListParser();
                parser.parseList(valStr);
                // The raw list is written to chalList.txt only when the response is non-empty.
                if (!TextUtils.isEmpty(valStr)) {
                    Utils.saveDataToSD(AppMain.ctx(), "chalList.txt", valStr);
                }

                if (owner != null) {
                    owner.chalsById = parser.chals;
                    owner.chalListSize = parser.chalCount;
                    // dateCount is always 7 at this point, so in practice loaded depends on at
                    // least one channel being parsed.
                    owner.loaded.set(owner.chalListSize > 0 && owner.dateCount > 0);
                    int count = UpdateChecker.getInstance().getActListenerCount();
                    List<OnActListener> listenerList = UpdateChecker.getInstance().getActListeners();
                    for (int i = 0; i < count; i++) {
                        listenerList.get(i).onGetDataOver();
                    }
                }
                parser.chals = null;
            } catch (Exception e) {

            } finally {
                // Exceptions are swallowed above, but this still releases loadingFlag, so a later
                // loadChalList can start again.
                if (owner != null) {
                    owner.loadingFlag.set(false);
                    owner = null;
                }
            }
        }
    }


    /**
     * An inner class, so it is created through an EpgStore instance and also carries that store as
     * owner.
     */
    public class EpgLoadTask implements Runnable {

        public EpgStore owner;
        public String chalId;
        public String date;

        public EpgLoadTask(EpgStore owner, String chalId, String date) {
            this.owner = owner;
            this.chalId = chalId;
            this.date = date;
        }

        @Override
        public void run() {
            // owner is cleared at the end of run, so a second run of the same task does nothing.
            if (owner == null) return;
            SparseArray<EpgObj> newEpgs = null;
            if (!TextUtils.isEmpty(this.chalId) && !TextUtils.isEmpty(this.date)) {
                ArrayMap<String, SparseArray<EpgObj>> chalEpgs = owner.epgCache.get(this.chalId);
                // A missing or empty per-channel map is replaced by a new empty one before the
                // date lookup.
                if ((chalEpgs == null ? 0 : chalEpgs.size()) <= 0) {
                    owner.epgCache.put(this.chalId, new ArrayMap<String, SparseArray<EpgObj>>());
                    chalEpgs = owner.epgCache.get(this.chalId);
                }
                SparseArray<EpgObj> epgObjs = chalEpgs.get(date);
                // fetch only when this date is not cached yet
                if ((epgObjs == null ? -1 : epgObjs.size()) < 0) {
                    // The download only happens for a date with no entry. With nothing cached,
                    // epgObjs is null, the test sees -1 < 0 and the fetch runs; a cached array of
                    // size 0 gives 0 and is reused.
                    String epgUrl = String.format("%s/dvr/mt9txb8x/epg/%s/%s.json", HostUtil.Ins().getCurDataHost(), this.chalId, this.date);
                    String epgDatas = OKHttpUtils.getIns().getUrlStr(epgUrl);
                    Log.d("EpgStore", String.format("epgUrl=%s datas=%s", epgUrl, epgDatas));
                    // The raw response is saved under a file named after the date, whether or not
                    // it is empty.
                    Utils.saveDataToSD(AppMain.ctx(), String.format("%s_list.txt", this.date), epgDatas);
                    EpgParser parser = new EpgParser();
                    if (!TextUtils.isEmpty(epgDatas)) {
                        StringReader sr = new StringReader(epgDatas);
                        JsonReader reader = new JsonReader(sr);
                        try {
                            // Streams the JSON: only items of the top-level "list" array go to
                            // parseItem, and every other key or value is skipped.
                            reader.beginObject();
                            while (reader.hasNext()) {
                                JsonToken token = reader.peek();
                                if (JsonToken.NAME.equals(token)) {
                                    String key = reader.nextName();
                                    if (key.equals("list")) {
                                        try {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                parser.parseItem(reader);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            try {
                                                reader.endArray();
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        reader.skipValue();
                                    }
                                } else {
                                    reader.skipValue();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the object, the JsonReader and the StringReader one by one,
                            // ignoring any failure at each step.
                            try {
                                reader.endObject();
                            } catch (Exception e) {
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                            }
                            try {
                                sr.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // parser.epgs is cached for the date even when nothing was parsed, so later
                    // calls for that date skip the download.
                    chalEpgs.put(date, parser.epgs);
                    Log.d("EpgStore", "parse epg over " + parser.epgCount);
                    newEpgs = parser.epgs;
                } else {
                    newEpgs = epgObjs;
                }
            }
            for (OnEpgListener listener : owner.epgListeners) {
                // Every listener is cast to PlaybackAct.EpgHolder, so listeners added to this
                // store must be of that type or a ClassCastException is thrown.
                PlaybackAct.EpgHolder holder = (PlaybackAct.EpgHolder) listener;
                Activity performer = holder.activity;
                if (performer != null) {
                    // Delivery runs on the holder's activity UI thread; newEpgs is null when
                    // chalId or date was empty.
                    performer.runOnUiThread(new EpgDataTask(holder, newEpgs));
                }
            }
            owner = null;
        }
    }

}
