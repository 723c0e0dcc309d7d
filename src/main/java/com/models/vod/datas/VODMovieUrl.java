/*
 * One play URL row as a bean that also travels as a Parcelable; its fields mirror the VODMOVIE_URL
 * columns that VODMovieUrlDao binds and reads. writeToParcel writes the eight fields in
 * declaration order, and the Parcel constructor reads them back in that order through the full
 * constructor. That constructor's argument order is also the order VODMovieUrlDao.readEntity uses.
 * The id goes through writeValue, so an entity not yet inserted keeps its null id.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One play URL (episode urlIndex) of a movie, with the saved play progress and total (ms).
 */
public class VODMovieUrl implements Parcelable {
    /**
     * Null until VODMovieUrlDao inserts the row and sets it in updateKeyAfterInsert; hasKey tests
     * exactly this.
     */
    private Long id;
    private int kid;
    private int pid;
    private int mid;
    /**
     * May be null; the DAO then leaves the URL column NULL.
     */
    private String url;
    private int urlIndex;
    /**
     * An int of milliseconds holds at most 2147483647, which is about 24.8 days of playback.
     */
    private int playProgress;
    private int playTotalProgress;

    public VODMovieUrl() {
    }

    public VODMovieUrl(Long id, int kid, int pid, int mid, String url, int urlIndex, int playProgress,
            int playTotalProgress) {
        this.id = id;
        this.kid = kid;
        this.pid = pid;
        this.mid = mid;
        this.url = url;
        this.urlIndex = urlIndex;
        this.playProgress = playProgress;
        this.playTotalProgress = playTotalProgress;
    }

    protected VODMovieUrl(Parcel in) {
        // Reads the Long id, three ints (kid, pid, mid), the url, then three ints, the order
        // writeToParcel writes them.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readInt(), in.readInt(), in.readInt(),
                in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(mid);
        dest.writeString(url);
        dest.writeInt(urlIndex);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getKid() { return kid; }
    public void setKid(int kid) { this.kid = kid; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getMid() { return mid; }
    public void setMid(int mid) { this.mid = mid; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getUrlIndex() { return urlIndex; }
    public void setUrlIndex(int urlIndex) { this.urlIndex = urlIndex; }
    public int getPlayProgress() { return playProgress; }
    public void setPlayProgress(int playProgress) { this.playProgress = playProgress; }
    public int getPlayTotalProgress() { return playTotalProgress; }
    public void setPlayTotalProgress(int playTotalProgress) { this.playTotalProgress = playTotalProgress; }

    @Override
    public String toString() {
        // The id is not printed; a null url prints as "null".
        return String.format("VODMovieUrl[kid=%d pid=%d mid=%d index=%d url=%s progress=%d/%d]",
                kid, pid, mid, urlIndex, url, playProgress, playTotalProgress);
    }
}
