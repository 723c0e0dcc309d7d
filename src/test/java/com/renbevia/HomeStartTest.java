/*
 * Checks that the home launcher, built with Robolectric, shows the three tile labels, a clock
 * reading today's date, and the notice served by the stub. The expected notice is read from the
 * stub's data file, so the test follows whatever that file holds.
 */
package com.renbevia;

import static org.junit.Assert.assertTrue;

import com.global.video.notime.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import testsupport.TvTest;

public class HomeStartTest extends TvTest {
    @Test
    public void launcherShowsTilesTimeAndServedNotice() throws Exception {
        // The expected notice is the "notice" field of the first object in the stub's JSON array,
        // read as UTF-8.
        String notice = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/notice.json")), "UTF-8"))
                .getAsJsonArray().get(0).getAsJsonObject().get("notice").getAsString();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notice arrives after setup, so the test waits for it before taking a single snapshot
        // of the window's texts for the remaining checks.
        assertTrue(waitFor(() -> texts(activity.getWindow().getDecorView()).contains(notice)));
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.contains(activity.getString(R.string.home_live)));
        assertTrue(texts.contains(activity.getString(R.string.home_playback)));
        assertTrue(texts.contains(activity.getString(R.string.home_vod)));
        // The clock text only has to start with today's date in this pattern; the part after the
        // date is not checked.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith(today)));
    }
}
