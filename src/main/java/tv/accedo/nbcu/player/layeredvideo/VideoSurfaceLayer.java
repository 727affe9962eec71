/*
 * Builds the video layer of the layered player. createLayer inflates a frame holding a
 * VideoSurfaceView and subscribes to the host's PlaybackEngine for video size changes and to the
 * surface holder's lifecycle. Size events set the view's aspect ratio. Surface creation hands the
 * new Surface to the engine and may start playback, and surface destruction detaches it.
 * createLayer must run before any callback, since the callbacks read host and surfaceView.
 */
package tv.accedo.nbcu.player.layeredvideo;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.player.core.PlaybackEngine;

public final class VideoSurfaceLayer implements PlayerLayer {

    PlayerLayerHost host;
    private FrameLayout layerView;
    public VideoSurfaceView surfaceView;

    boolean playWhenReady;

    /**
     * autoPlay is kept until the surface is created, then passed to setPlayWhenReady.
     */
    public VideoSurfaceLayer(boolean autoPlay) {
        playWhenReady = autoPlay;
    }

    @Override
    public FrameLayout createLayer(PlayerLayerHost host) {
        this.host = host;
        layerView = (FrameLayout) this.host.activity.getLayoutInflater().inflate(R.layout.player_video_surface_layer, null);
        this.host.player.addListener(sizeListener);
        surfaceView = (VideoSurfaceView) layerView.findViewById(R.id.surface_view);
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(surfaceCallback);
        }
        return layerView;
    }

    PlaybackEngine.PlaybackListener sizeListener = new PlaybackEngine.PlaybackListener() {

        @Override
        public void onPlaybackStateChanged(int state) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            // Scales the width by the pixel aspect ratio so non-square pixels display at their
            // true shape: 720x480 with ratio 1.185 gives 853.2/480 ≈ 1.78. A zero height yields 1
            // instead of a division by zero.
            float videoWidthHeightRatio =
                    height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            surfaceView.setVideoWidthHeightRatio(videoWidthHeightRatio);
        }

    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            PlaybackEngine player = host.player;
            if (player != null) {
                player.surface = holder.getSurface();
                player.pushSurface(false);
                if (player.surface.isValid() || player.getTrackState(0) == -1) {
                    player.exoPlayer.setPlayWhenReady(playWhenReady);
                }
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                final int height) {
            // do nothing.
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (host.player != null) {
                PlaybackEngine player = host.player;
                // The engine's surface is nulled before pushSurface(true), so it holds no
                // reference to the holder's surface once that surface is destroyed.
                player.surface = null;
                player.pushSurface(true);
            }
        }
    };

}
