/*
 * Assembles a player in a given container. It builds the PlaybackEngine, a host shared by both
 * layers, the surface layer and the control layer, and adds the layers in that order so the
 * controls sit on top. An extra player listener keeps the play/pause icon in step, and then the
 * player is prepared and seeked. The remaining methods forward to the engine or the control layer.
 */
package tv.accedo.nbcu.player.layeredvideo;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;

import tv.accedo.nbcu.player.core.AdPlaybackObserver;
import tv.accedo.nbcu.player.core.MediaSource;
import tv.accedo.nbcu.player.core.PlaybackEngine;

/**
 * Plays a MediaSource in a container: the video surface layer with the control layer (videoView) above it, both
 * filling the container. The player is prepared at startPositionMs and waits for play().
 */
public final class LayeredPlayer {

    public final PlaybackEngine mediaPlayer;
    public final VideoSurfaceLayer videoLayer;
    public final LayeredVideoView videoView;
    public final View controlLayer;

    /**
     * @param title            shown over the video
     * @param autoplay         whether the video plays once its surface exists
     * @param viewStateListener told of fullscreen changes, may be null
     */
    public LayeredPlayer(Activity activity, FrameLayout container, MediaSource mediaSource, String title,
                         boolean autoplay, int startPositionMs, LayeredVideoView.ViewStateListener viewStateListener) {
        mediaPlayer = new PlaybackEngine(mediaSource);
        PlayerLayerHost host = new PlayerLayerHost(activity, mediaPlayer);
        videoLayer = new VideoSurfaceLayer(autoplay);
        videoView = new LayeredVideoView(title, viewStateListener);
        // Added first so it is drawn below the control layer, since FrameLayout draws later
        // children on top.
        addLayer(container, videoLayer.createLayer(host));
        controlLayer = addLayer(container, videoView.createLayer(host));
        mediaPlayer.exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The icon shows pause only when play is wanted and the player is ready; buffering
                // or an ended player shows play.
                videoView.setPlaying(playWhenReady && playbackState == ExoPlayer.STATE_READY);
            }
        });
        mediaPlayer.prepare();
        // Seeking right after prepare means a later play() begins at startPositionMs, or at 0 once
        // the player has ended.
        mediaPlayer.controller.seekTo(startPositionMs);
    }

    private static View addLayer(FrameLayout container, FrameLayout layer) {
        container.addView(layer);
        // The params are set after the view is added, and createParentLayoutParams builds them
        // from the layer itself.
        layer.setLayoutParams(LayoutParamsFactory.createParentLayoutParams(layer));
        return layer;
    }

    public void addPlaybackListener(PlaybackEngine.PlaybackListener listener) {
        mediaPlayer.addListener(listener);
    }

    public void play() {
        mediaPlayer.controller.start();
    }

    public void pause() {
        mediaPlayer.controller.pause();
    }

    public void release() {
        // The controls are hidden first, which also cancels a pending hide, and only then does the
        // engine release the player.
        videoView.hideControls();
        mediaPlayer.release();
    }

    public void setViewStateListener(LayeredVideoView.ViewStateListener listener) {
        videoView.viewStateListener = listener;
    }

    /** In ms. */
    public int getCurrentPosition() {
        return mediaPlayer.controller.getCurrentPosition();
    }

    /** In ms. */
    public int getDuration() {
        return mediaPlayer.controller.getDuration();
    }

    public Iterable<AdPlaybackObserver> getAdPlaybackObservers() {
        return mediaPlayer.controller.getObservers();
    }
}
