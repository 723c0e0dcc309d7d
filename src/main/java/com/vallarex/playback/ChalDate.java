/*
 * Serializable value holding one date label and its weekday number; WeekAdapter picks a background
 * for weekId 0 to 6, starting at Sunday. dataOk is true only when date is neither null nor empty.
 * toString for weekId 2 and date "Tue" gives "ChalDate:[weekId=2, date=Tue]".
 */
package com.vallarex.playback;

import android.text.TextUtils;

import java.io.Serializable;

public class ChalDate implements Serializable {
    public String date;

    public String getDate() {
        return date;
    }

    public int getWeekId() {
        return weekId;
    }

    public int weekId;

    public boolean dataOk() {
        return !TextUtils.isEmpty(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ChalDate:[");
        stringBuilder.append("weekId=" + weekId);
        stringBuilder.append(", date=" + date);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
