// Stand-in for the Cast Companion Library's VideoCastManager: no Cast device until onDeviceSelected(name).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.PreferenceAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote player is the clock: after loadMedia the position advances with SystemClock.elapsedRealtime() while
 * playing (Robolectric's clock under tests) and stops at DEFAULT_DURATION_MS.
 */
public class VideoCastManager extends BaseCastManager {

    public static final long DEFAULT_DURATION_MS = 30 * 60 * 1000L;

    private static VideoCastManager instance;

    private final Context context;
    private final List<VideoCastConsumer> consumers = new CopyOnWriteArrayList<>();
    private String deviceName;
    private MediaInfo media;
    private int status = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionTime;

    private VideoCastManager(Context context) {
        this.context = context;
    }

    /** Called once per process (Application.onCreate); each call starts a manager with no device. */
    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        // Unlike the real initialize, which keeps an existing manager, this replaces it, dropping
        // earlier consumers and any device.
        instance = new VideoCastManager(context.getApplicationContext());
        return instance;
    }

    public static synchronized VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VideoCastManager.initialize() has not been called");
        }
        return instance;
    }

    /** The user picked the device named so in the route dialog: it is present and the receiver app runs on it. */
    public void onDeviceSelected(String name) {
        deviceName = name;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onCastAvailabilityChanged(true);
            consumer.onApplicationConnected(new ApplicationMetadata(), "session-" + name, true);
        }
    }

    /** The user chose to stop casting in the route dialog. */
    public void onDeviceUnselected() {
        deviceName = null;
        media = null;
        status = MediaStatus.PLAYER_STATE_IDLE;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onApplicationDisconnected(0);
            consumer.onDisconnected();
        }
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    /** The route selector would be set on the item's MediaRouteActionProvider; the stand-in has no routes. */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    /** The route selector would be set on the button; the stand-in has no routes. */
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    /** The real library counts the visible Cast-aware screens for its notification; the stand-in has none. */
    public void incrementUiCounter() {
    }

    public void decrementUiCounter() {
    }

    public boolean isConnected() {
        return deviceName != null;
    }

    public boolean isConnecting() {
        // Always false; the real manager reports true while it connects or reconnects to a device.
        return false;
    }

    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        // The real check throws TransientNetworkDisconnectionException while the connection is
        // suspended; this one only ever throws NoConnectionException.
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    /** Nothing of a session is persisted by the stand-in. */
    public void clearPersistedConnectionInfo(int what) {
    }

    public PreferenceAccessor getPreferenceAccessor() {
        return new PreferenceAccessor(context);
    }

    /** Plays media on the device from position ms (paused unless autoPlay) and tells the consumers. */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        this.media = media;
        this.position = position;
        positionTime = SystemClock.elapsedRealtime();
        status = autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        // Consumers hear of the load at once, inside this call; the real manager reports updates
        // as the receiver sends them.
        for (VideoCastConsumer consumer : consumers) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return media;
    }

    /** In ms; 0 with no media. */
    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (media == null) {
            return 0;
        }
        // A fixed 30 minutes for any media; the real duration is the one the receiver reports for
        // the stream.
        return DEFAULT_DURATION_MS;
    }

    /** In ms. */
    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        long duration = getMediaDuration();
        if (status != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        return Math.min(duration, position + SystemClock.elapsedRealtime() - positionTime);
    }

    /** A MediaStatus player state; playing media that reached its end is idle. */
    public int getPlaybackStatus() {
        try {
            if (status == MediaStatus.PLAYER_STATE_PLAYING && getCurrentMediaPosition() >= getMediaDuration()) {
                return MediaStatus.PLAYER_STATE_IDLE;
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            return MediaStatus.PLAYER_STATE_IDLE;
        }
        return status;
    }
}
