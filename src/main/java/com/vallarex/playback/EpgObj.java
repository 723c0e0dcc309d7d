/*
 * A plain data holder for one programme: setters fill the five string fields and getters hand them
 * back unchanged, with no parsing or checks, so the epoch-second and "HH:mm" forms agree only if
 * whoever sets them keeps them in step.
 */
package com.vallarex.playback;

/**
 * One programme of a catch-up channel: title, start and end as epoch seconds, and the same times
 * shown as "HH:mm".
 */
public class EpgObj {
    public String title;
    public String playTimestamp;
    public String endTimestamp;
    public String showPlayTime;
    public String showEndTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayTimestamp() {
        return playTimestamp;
    }

    public void setPlayTimestamp(String playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getShowPlayTime() {
        return showPlayTime;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public String getShowEndTime() {
        return showEndTime;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    @Override
    public String toString() {
        // Prints the shown times before the title, e.g. "EpgObj:[20:00-21:00 News, start=S,
        // end=E]"; an unset field prints as null.
        return "EpgObj:[" + showPlayTime + "-" + showEndTime + " " + title + ", start=" + playTimestamp
                + ", end=" + endTimestamp + "]";
    }
}
