/*
 * Wraps one IjkMediaPlayer in a FrameLayout and tracks two states: currentState for what the
 * player is in and targetState for what the caller last asked for. openVideo releases any old
 * player, builds a new one from the decoder and headers fields, and prepares it asynchronously.
 * The onPrepared callback then applies a pending seek and starts the player if targetState is
 * PLAYING. Calls made before that only record intent. decoder and headers must be set before
 * setVideoPath, because they are read only there.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over the media player: setVideoPath opens the stream with the stored headers and
 * decoder, start/pause/seekTo act once it is prepared (a seek or start asked for earlier is
 * applied when it is), stopPlayback/release drop the player.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * isInPlaybackState treats ERROR, IDLE and PREPARING as not ready; PREPARED, PLAYING, PAUSED
     * and PLAYBACK_COMPLETED let start, pause and seekTo reach the player.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public String uri;
    /** Headers sent with the stream requests (the token headers). */
    public ArrayMap<String, String> headers;
    /** 0 = hardware (mediacodec), 1 = software decoding; read when a stream opens. */
    public int decoder;
    public IjkMediaPlayer mediaPlayer;
    public int currentState = STATE_IDLE;
    public int targetState = STATE_IDLE;
    /**
     * Position in ms kept by seekTo while the player is not ready; 0 means none, so a pending seek
     * to 0 is never applied.
     */
    public int seekWhenPrepared;

    public IMediaPlayer.OnPreparedListener onPreparedListener;
    public IMediaPlayer.OnCompletionListener onCompletionListener;
    public IMediaPlayer.OnErrorListener onErrorListener;
    public IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void updateHeader(ArrayMap<String, String> header) {
        headers = header;
    }

    public void setVideoPath(String path) {
        uri = path;
        // A new path drops any seek pending for the previous stream.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Passing false keeps targetState, so a start asked for before or during the switch still
        // starts the new stream once it is prepared.
        releaseMedia(false);
        mediaPlayer = new IjkMediaPlayer();
        // decoder 0 sets the "mediacodec" player option to 1; any other value sets it to 0.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decoder == 0 ? 1 : 0);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // currentState is set first, so a seekTo made inside the caller's listener reaches
                // the player at once and clears seekWhenPrepared; the older pending seek is then
                // skipped.
                currentState = STATE_PREPARED;
                if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
                if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
                if (targetState == STATE_PLAYING) start();
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                currentState = targetState = STATE_PLAYBACK_COMPLETED;
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                currentState = targetState = STATE_ERROR;
                // Returns false when no listener is set; either way the state is now ERROR, so
                // later start and seekTo calls only record intent.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        mediaPlayer.setDataSource(uri, headers);
        mediaPlayer.prepareAsync();
        // Until onPrepared runs, PREPARING keeps isInPlaybackState false, so getCurrentPosition
        // gives 0 and getDuration gives -1.
        currentState = STATE_PREPARING;
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Set even when the player is not ready: for example, start during PREPARING makes
        // playback begin as soon as onPrepared runs.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is playing is paused, but targetState becomes PAUSED in every case,
        // which cancels a start still waiting for preparation.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 stands for no known duration while not ready, whereas getCurrentPosition reports 0 in
        // that case.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Passing true also clears targetState, so no pending start survives into a later
        // setVideoPath.
        releaseMedia(true);
    }

    /** No player runs apart from this view's, so stopping background play stops it. */
    public void stopBackgroundPlay() {
        stopPlayback();
    }

    /** Final release of the player. */
    public void release() {
        releaseMedia(true);
    }

    /**
     * With no player this does nothing and leaves currentState as it was, so calling it again is
     * harmless.
     */
    private void releaseMedia(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }
}
