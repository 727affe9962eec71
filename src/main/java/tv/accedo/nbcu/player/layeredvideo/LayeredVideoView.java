/*
 * Builds the control layer on demand in createLayer, which creates the title view and the
 * play/pause button and stores them in the public fields. A tap on the layer or on the button
 * shows the button and schedules one shared hide runnable on a Handler after CONTROLS_TIMEOUT_MS.
 * Each new show cancels the pending hide first, so the timeout restarts. setPlaying, called from
 * the player listener, swaps the button icon.
 */
package tv.accedo.nbcu.player.layeredvideo;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The control layer of a LayeredPlayer: the title over the video (overlayView) and a play/pause button
 * (mediaController) that a tap on the layer shows for a few seconds. viewStateListener is kept for the fullscreen
 * changes; this layer has no fullscreen button, so it only hands the listener on.
 */
public final class LayeredVideoView implements PlayerLayer {

    public interface ViewStateListener {
        void onFullscreen();

        void onNormalScreen();
    }

    /**
     * 3000 ms, so the button disappears three seconds after the last tap.
     */
    static final int CONTROLS_TIMEOUT_MS = 3000;

    public ViewStateListener viewStateListener;
    /** When false (ads), the controls are never shown. */
    public boolean controlsEnabled = true;
    /** The play/pause button, null until the layer is built. */
    public ImageButton mediaController;
    /** The title over the video. */
    public View overlayView;
    /** True while the video plays (play wanted and the player ready). */
    public boolean playing;

    private final String title;
    /**
     * Bound to the looper of the thread that constructs this view, so the hide runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single shared instance, so removeCallbacks can cancel exactly the hide that was posted.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    LayeredVideoView(String title, ViewStateListener viewStateListener) {
        this.title = title;
        this.viewStateListener = viewStateListener;
    }

    @Override
    public FrameLayout createLayer(final PlayerLayerHost host) {
        FrameLayout layer = new FrameLayout(host.activity);
        TextView titleView = new TextView(host.activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        layer.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        overlayView = titleView;

        mediaController = new ImageButton(host.activity);
        mediaController.setImageResource(android.R.drawable.ic_media_play);
        // Hidden at first; only showControls makes it visible.
        mediaController.setVisibility(View.GONE);
        mediaController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the last value from setPlaying, so during buffering with play wanted, a tap
                // calls start again rather than pause.
                if (playing) {
                    host.player.controller.pause();
                } else {
                    host.player.controller.start();
                }
                // Pressing the button also restarts the hide timeout, so the button stays visible
                // for 3000 ms after each press.
                showControls(CONTROLS_TIMEOUT_MS);
            }
        });
        layer.addView(mediaController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls(CONTROLS_TIMEOUT_MS);
            }
        });
        return layer;
    }

    /** Shows the controls, when enabled, for timeoutMs. */
    public void showControls(int timeoutMs) {
        // Both conditions are checked together, and posting after removeCallbacks leaves at most
        // one hide pending.
        if (controlsEnabled && mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControls);
            handler.postDelayed(hideControls, timeoutMs);
        }
    }

    public void hideControls() {
        // Cancels any pending hide so that an old timeout does not cut short a later show.
        handler.removeCallbacks(hideControls);
        if (mediaController != null) {
            mediaController.setVisibility(View.GONE);
        }
    }

    /** Applies controlsEnabled to the controls. */
    public void updateMediaController() {
        if (!controlsEnabled) {
            hideControls();
        }
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
        // Without the button, only the flag is stored.
        if (mediaController != null) {
            mediaController.setImageResource(playing ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
        }
    }
}
