/*
 * Holds one category row and its paging counters, and carries it between Android components as a
 * Parcelable. writeToParcel writes the eleven fields in declaration order. The Parcel constructor
 * reads them back in that same order through the full constructor, so both lists must change
 * together when a field is added. The id goes through writeValue so that a null id survives the
 * round trip; the other fields are ints and one String.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VOD category (kind) row with its paging state. Rows pid 0 are the top kinds, pid -4 with kid -2/-3 the
 * filter areas/languages; kid -1 is the search kind and kid -4 the filter kind.
 */
public class VODKind implements Parcelable {
    /**
     * A Long rather than an int, so a kind that has not been stored can carry null.
     */
    private Long id;
    private int kid;
    private int pid;
    private int sort;
    private String name;
    private int uiPageIndex;
    private int uiPageTotalNum;
    private int cachePageIndex;
    private int cachePageMod;
    private int cachePageTotalNum;
    private int totalMovieNum;

    public VODKind() {
    }

    public VODKind(Long id, int kid, int pid, int sort, String name, int uiPageIndex, int uiPageTotalNum,
            int cachePageIndex, int cachePageMod, int cachePageTotalNum, int totalMovieNum) {
        this.id = id;
        this.kid = kid;
        this.pid = pid;
        this.sort = sort;
        this.name = name;
        this.uiPageIndex = uiPageIndex;
        this.uiPageTotalNum = uiPageTotalNum;
        this.cachePageIndex = cachePageIndex;
        this.cachePageMod = cachePageMod;
        this.cachePageTotalNum = cachePageTotalNum;
        this.totalMovieNum = totalMovieNum;
    }

    protected VODKind(Parcel in) {
        // Read order is the Long id, three ints (kid, pid, sort), the name, then six ints ending
        // with totalMovieNum; a read that shifts by one field would put every later value in the
        // wrong field.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readInt(), in.readInt(), in.readInt(),
                in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag ahead of the value, which lets readValue give back null for
        // a null id; writeLong could not carry null.
        dest.writeValue(id);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(sort);
        dest.writeString(name);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
        dest.writeInt(cachePageIndex);
        dest.writeInt(cachePageMod);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(totalMovieNum);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract needs a public static field named CREATOR; the platform looks it up
     * by that name to rebuild a VODKind from a Parcel.
     */
    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getKid() { return kid; }
    public void setKid(int kid) { this.kid = kid; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getUiPageIndex() { return uiPageIndex; }
    public void setUiPageIndex(int uiPageIndex) { this.uiPageIndex = uiPageIndex; }
    public int getUiPageTotalNum() { return uiPageTotalNum; }
    public void setUiPageTotalNum(int uiPageTotalNum) { this.uiPageTotalNum = uiPageTotalNum; }
    public int getCachePageIndex() { return cachePageIndex; }
    public void setCachePageIndex(int cachePageIndex) { this.cachePageIndex = cachePageIndex; }
    public int getCachePageMod() { return cachePageMod; }
    public void setCachePageMod(int cachePageMod) { this.cachePageMod = cachePageMod; }
    public int getCachePageTotalNum() { return cachePageTotalNum; }
    public void setCachePageTotalNum(int cachePageTotalNum) { this.cachePageTotalNum = cachePageTotalNum; }
    public int getTotalMovieNum() { return totalMovieNum; }
    public void setTotalMovieNum(int totalMovieNum) { this.totalMovieNum = totalMovieNum; }

    @Override
    public String toString() {
        // Arguments run cachePageIndex, cachePageTotalNum and then cachePageMod, to match
        // "cachePage=%d/%d mod=%d"; a null name prints as "null", and id is left out.
        return String.format("VODKind[kid=%d pid=%d sort=%d name=%s uiPage=%d/%d cachePage=%d/%d mod=%d total=%d]",
                kid, pid, sort, name, uiPageIndex, uiPageTotalNum, cachePageIndex, cachePageTotalNum, cachePageMod,
                totalMovieNum);
    }
}
