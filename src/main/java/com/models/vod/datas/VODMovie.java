/*
 * One movie row as a bean that also travels between components as a Parcelable. The Parcel
 * constructor reads the nine fields in the order writeToParcel writes them and passes them to the
 * full constructor. The id goes through writeValue so that null survives, and the two booleans
 * travel as ints.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie of a kind: catalogue rows in data.db, favourite/history rows (with playPos, the episode index) in
 * oth.db.
 */
public class VODMovie implements Parcelable {
    private Long id;
    private int kid;
    private int pid;
    private int mid;
    private String title;
    private String img;
    /**
     * Stays 0 for rows that never set it; the full constructor and setPlayPos take any int.
     */
    private int playPos;
    private boolean isFav;
    private boolean isHistory;

    public VODMovie() {
    }

    public VODMovie(Long id, int kid, int pid, int mid, String title, String img, int playPos, boolean isFav,
            boolean isHistory) {
        this.id = id;
        this.kid = kid;
        this.pid = pid;
        this.mid = mid;
        this.title = title;
        this.img = img;
        this.playPos = playPos;
        this.isFav = isFav;
        this.isHistory = isHistory;
    }

    protected VODMovie(Parcel in) {
        // Each boolean is read as an int and compared with 0: isFav true is written as 1 and read
        // back as true, and any non-zero int would also read as true.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readInt(), in.readInt(), in.readInt(),
                in.readString(), in.readString(), in.readInt(), in.readInt() != 0, in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(kid);
        dest.writeInt(pid);
        dest.writeInt(mid);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(playPos);
        // Parcel here carries the booleans as ints, and the read side decodes them with "!= 0".
        dest.writeInt(isFav ? 1 : 0);
        dest.writeInt(isHistory ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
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
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public int getPlayPos() { return playPos; }
    public void setPlayPos(int playPos) { this.playPos = playPos; }
    public boolean getIsFav() { return isFav; }
    public void setIsFav(boolean isFav) { this.isFav = isFav; }
    public boolean getIsHistory() { return isHistory; }
    public void setIsHistory(boolean isHistory) { this.isHistory = isHistory; }

    @Override
    public String toString() {
        // The id is left out of the log form, so two rows differing only by id print the same.
        return String.format("VODMovie[kid=%d pid=%d mid=%d title=%s img=%s playPos=%d fav=%b history=%b]",
                kid, pid, mid, title, img, playPos, isFav, isHistory);
    }
}
