/*
 * Wraps an ExoPlayer and registers itself as that player's listener at construction, so every
 * player state change passes through onPlayerStateChanged. There a new playback state goes to all
 * PlaybackListeners, and a changed play-when-ready flag goes to the controller's
 * AdPlaybackObservers, each only when the value differs from the last one seen. Both lists are
 * copy-on-write, so listeners can be added during a notification.
 */
package tv.accedo.nbcu.player.core;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one MediaSource on an ExoPlayer. PlaybackListeners hear its state changes (ExoPlayer states, 5 = ended);
 * controller plays, pauses and seeks, and tells its AdPlaybackObservers when playback starts or pauses.
 */
public final class PlaybackEngine implements ExoPlayer.Listener {

    /**
     * Every callback does nothing until overridden. Both state callbacks get each new state.
     */
    public abstract static class PlaybackListener {

        public void onStateChanged(int state) {
        }

        public void onPlaybackStateChanged(int state) {
        }

        public void onProgress(int sec, int range, float playedPercentage) {
        }

        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        }
    }

    /**
     * Play, pause and seek in ms; the observers hear each start and pause of playback.
     */
    public final class Controller {

        /**
         * Copy-on-write, so a notification loop iterating it does not fail when an observer is
         * added meanwhile; getObservers returns this live list itself.
         */
        private final List<AdPlaybackObserver> observers = new CopyOnWriteArrayList<>();

        public void addObserver(AdPlaybackObserver observer) {
            observers.add(observer);
        }

        public List<AdPlaybackObserver> getObservers() {
            return observers;
        }

        /** From the end, playing starts again from the beginning. */
        public void start() {
            // Seeking to 0 first means that a start after the end replays the source instead of
            // staying at its end.
            if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                exoPlayer.seekTo(0);
            }
            exoPlayer.setPlayWhenReady(true);
        }

        public void pause() {
            exoPlayer.setPlayWhenReady(false);
        }

        public void seekTo(int positionMs) {
            exoPlayer.seekTo(positionMs);
        }

        public int getCurrentPosition() {
            // The player's long position is cast to int, and milliseconds fit only up to about
            // 24.8 days (2147483647 ms).
            return (int) exoPlayer.getCurrentPosition();
        }

        public int getDuration() {
            return (int) exoPlayer.getDuration();
        }
    }

    public final MediaSource source;
    public final ExoPlayer exoPlayer = new ExoPlayer();
    public final Controller controller = new Controller();
    /** The surface the video is drawn on, null while there is none. */
    public Surface surface;

    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts at STATE_IDLE, so the first callback with any other state is reported, while a first
     * callback reporting idle is not.
     */
    private int state = ExoPlayer.STATE_IDLE;
    /**
     * Starts false, so only a first callback with play-when-ready true notifies the observers.
     */
    private boolean playWhenReady;

    public PlaybackEngine(MediaSource source) {
        this.source = source;
        exoPlayer.addListener(this);
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        exoPlayer.prepare();
    }

    /**
     * Hands surface to the video renderer. The ExoPlayer stand-in decodes nothing, so nothing is drawn on it.
     */
    public void pushSurface(boolean blockingClear) {
    }

    /** The selected track of a renderer type (0 = video), -1 when off: every source has one
     * video track, always selected. */
    public int getTrackState(int type) {
        return 0;
    }

    public void release() {
        exoPlayer.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Compares the new state with the last one seen, so a callback that only changes
        // play-when-ready sends no state event.
        if (playbackState != state) {
            state = playbackState;
            for (PlaybackListener listener : listeners) {
                listener.onStateChanged(playbackState);
                listener.onPlaybackStateChanged(playbackState);
            }
        }
        // Checked apart from the state, so one callback can produce both a state event and a start
        // or pause event, in that order.
        if (playWhenReady != this.playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (AdPlaybackObserver observer : controller.observers) {
                if (playWhenReady) {
                    observer.onPlaybackStarted();
                } else {
                    observer.onPlaybackPaused();
                }
            }
        }
    }
}
