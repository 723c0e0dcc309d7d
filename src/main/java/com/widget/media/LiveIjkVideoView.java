package com.widget.media;

import android.content.Context;
import android.util.AttributeSet;

import androidx.collection.ArrayMap;

import com.models.vod.views.medias.IjkVideoView;

/**
 * The live screen's video view: the VOD video view under the names LiveAct calls.
 */
public class LiveIjkVideoView extends IjkVideoView {
    public LiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 = hardware, 1 = software; applies from the next stream opened. */
    public void setDecoder(int decoder) {
        // decoder is read only when a stream opens, so the current stream keeps its decoder.
        this.decoder = decoder;
    }

    public void stopPlayer() {
        // Stops and releases the player and also drops a pending start.
        stopPlayback();
    }

    public void releasePlayer() {
        release();
    }

    public void updateToken(ArrayMap<String, String> header) {
        // Headers go out only with the next stream opened. The running one keeps the old ones.
        updateHeader(header);
    }
}
