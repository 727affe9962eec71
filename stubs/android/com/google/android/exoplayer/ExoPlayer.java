// Stand-in for ExoPlayer r1's player: a state machine over the clock, no decoding and no media read.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare() reaches STATE_READY at once with a duration of DEFAULT_DURATION_MS (no media is read). While
 * playWhenReady is set in STATE_READY the position advances with SystemClock.elapsedRealtime() (Robolectric's clock
 * under tests); at the duration the state becomes STATE_ENDED. Listeners hear every change of either, on the main
 * thread; release() tells nobody.
 */
public final class ExoPlayer {

    public static final int STATE_IDLE = 1;
    /**
     * Values as in ExoPlayer r1, but r1's STATE_PREPARING (2) and STATE_BUFFERING (3) never occur
     * here.
     */
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public static final long DEFAULT_DURATION_MS = 30 * 60 * 1000L;

    public interface Listener {
        /**
         * r1's Listener also has onPlayWhenReadyCommitted and onPlayerError; no error is ever
         * reported here.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            update(playWhenReady, STATE_ENDED);
        }
    };
    private volatile int state = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long duration;
    /** The position at positionTime. */
    private volatile long position;
    private volatile long positionTime;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        duration = DEFAULT_DURATION_MS;
        update(playWhenReady, STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        update(playWhenReady, state);
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, Math.min(duration, positionMs));
        positionTime = SystemClock.elapsedRealtime();
        update(playWhenReady, state == STATE_ENDED && position < duration ? STATE_READY : state);
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playWhenReady || state != STATE_READY) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - positionTime);
    }

    public void release() {
        handler.removeCallbacks(end);
        listeners.clear();
        position = getCurrentPosition();
        state = STATE_IDLE;
    }

    private void update(boolean playWhenReady, int state) {
        position = getCurrentPosition();
        positionTime = SystemClock.elapsedRealtime();
        boolean changed = playWhenReady != this.playWhenReady || state != this.state;
        this.playWhenReady = playWhenReady;
        this.state = state;
        handler.removeCallbacks(end);
        if (playWhenReady && state == STATE_READY) {
            // The end comes from the clock, not from media: playing from 0 posts it 1,800,000 ms
            // ahead, and a seek to 1,790,000 reposts it 10,000 ms ahead.
            handler.postDelayed(end, duration - position);
        }
        if (changed) {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
