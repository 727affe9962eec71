package tv.accedo.nbcu.player;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.nbcu.player.layeredvideo.LayeredPlayer;
import tv.accedo.nbcu.player.layeredvideo.LayeredVideoView;
import tv.accedo.nbcu.player.layeredvideo.LayoutParamsFactory;
import tv.accedo.nbcu.player.core.AdPlaybackObserver;
import tv.accedo.nbcu.player.core.MediaSource;
import tv.accedo.nbcu.player.core.PlaybackEngine;

/**
 * Plays content in contentPlayer and stacks a second LayeredPlayer above it in the same container
 * for each ad. The SDK drives ads through adPlayer and reports through AdsListener.
 */
public final class ImaAdsPlayer {

    ///////////////////////////////////////////////////////////////////////////
    /// Ads fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The helper that handles all the ad requesting. Used for retrieving the ads.
     */
    AdsLoader adsLoader;

    /**
     * Reference to the ads manager instance, if any ad is returned.
     */
    AdsManager adsManager;

    /**
     * Uri of the adTagUrl. If null, no ads are requested and the content is played directly.
     */
    Uri adUri;

    ///////////////////////////////////////////////////////////////////////////
    /// Playback fields
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The container for all playback views, passed as parameter to both layeredVideoPlayers
     */
    FrameLayout container;

    /**
     * The layer hosting the ad player's views. Non-null only while an ad is loaded.
     */
    FrameLayout adContainer;

    /**
     * The main player instance, used for playing the main content.
     */
    public LayeredPlayer contentPlayer;

    /**
     * The secondary player instance, used only for playing ads. Note that, when an ad is displayed
     * this is instance is non-null, otherwise the reference is null.
     */
    LayeredPlayer layeredPlayer;

    /**
     * The layer handed to the IMA SDK as ad container, kept on top of the player layers.
     */
    FrameLayout adView;

    /**
     * A list with all the attached callbacks
     */
    List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;

    /**
     * Listens to the content playback and tells the ads loader when the content has ended.
     */
    private final PlaybackEngine.PlaybackListener contentPlaybackListener = new PlaybackEngine.PlaybackListener() {
        @Override
        public final void onStateChanged(final int state) {
            switch (state) {
                // Only STATE_ENDED is acted on, and it tells the ads loader the content is complete.
                // Other states are ignored.
                case ExoPlayer.STATE_ENDED:
                    adsLoader.contentComplete();
                    break;
            }
        }

        @Override
        public final void onProgress(final int sec, final int range, final float playedPercentage) {
        }
    };

    /**
     * To monitor the ad state a per-player listener is added.
     */
    final PlaybackEngine.PlaybackListener playbackListener = new PlaybackEngine.PlaybackListener() {
        @Override
        public final void onStateChanged(final int state) {
            switch (state) {
                // STATE_ENDED of the ad player reaches every SDK callback as onEnded. Other states
                // are ignored.
                case ExoPlayer.STATE_ENDED:
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onEnded();
                    }
                    break;
            }
        }

        @Override
        public final void onProgress(final int sec, final int range, final float playedPercentage) {
        }
    };

    /**
     * The cached last video progress that is sent to the sdk
     */
    VideoProgressUpdate lastProgress;

    Activity activity;

    ///////////////////////////////////////////////////////////////////////////
    /// Init
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initiates a new player that can play content and handle ads
     * @param activity     activity to mount the view
     * @param container    view that contains all the views
     * @param mediaSource  media source of the content
     * @param title        title shown over the content
     * @param resumePos    resume position of the content
     * @param adTagUrl     url of the adTagUrl
     * @param sdkSettings  settings for the IMA SDK
     */
    public ImaAdsPlayer(final Activity activity,
                        final FrameLayout container,
                        final MediaSource mediaSource,
                        final String title,
                        final int resumePos,
                        final String adTagUrl,
                        final ImaSdkSettings sdkSettings) {
        this.activity = activity;
        this.container = container;

        // ads init
        if (adTagUrl != null) {
            // A null adTagUrl leaves adUri null, so requestAds starts the content without an ad
            // request.
            adUri = Uri.parse(adTagUrl);
        }
        // The loader exists even without an ad tag, because completeContent and the content
        // listener call it unconditionally.
        adsLoader = ImaSdkFactory.getInstance().createAdsLoader(activity, sdkSettings);
        AdsListener adsListener = new AdsListener();
        // One AdsListener serves both loader events, and onAdsManagerLoaded registers the same
        // instance on the manager.
        adsLoader.addAdErrorListener(adsListener);
        adsLoader.addAdsLoadedListener(adsListener);

        // init callbacks
        callbacks = new ArrayList<>();

        // content player init
        contentPlayer = new LayeredPlayer(activity, container, mediaSource, title, false, resumePos, null);
        contentPlayer.addPlaybackListener(contentPlaybackListener);
        // The content surface stays a normal surface, so the ad surface marked as media overlay in
        // loadAd draws above it.
        contentPlayer.videoLayer.surfaceView.setZOrderMediaOverlay(false);

        // init the adView that is handed to the sdk as ad container
        adView = new FrameLayout(activity);
        // Added after the content player's views so it stacks above them. The SDK draws its ad UI
        // into this layer.
        container.addView(adView);
        adView.setLayoutParams(LayoutParamsFactory.createParentLayoutParams(adView));

        // init layout listener
        savedLayoutParams = container.getLayoutParams();
        // Runs after savedLayoutParams is captured for onNormalScreen. Builds the layoutListener
        // that loadAd hands to each ad player, while the content player receives null.
        setViewListener(null);
    }

    public ImaAdsPlayer(final Activity activity,
                        final FrameLayout container,
                        final MediaSource mediaSource,
                        final String title,
                        final int resumePos,
                        final String adTagUrl,
                        final ImaSdkSettings sdkSettings,
                        final byte marker) {
        this(activity, container, mediaSource, title, resumePos, adTagUrl, sdkSettings);
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Playback control
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Pauses the content playback and, if an ad player is active, the ad playback.
     */
    public final void pause() {
        // pause ad layer
        if (layeredPlayer != null) {
            layeredPlayer.pause();
        }
        // pause content layer
        contentPlayer.pause();
    }

    /**
     * Responsible for starting the ad request. Note that if no adTagUrl is provided, no request
     * is made and the content playback starts right away.
     */
    public final void requestAds() {
        // Without an ad tag the content starts at once. Otherwise the content waits for the SDK to
        // resume it through CONTENT_RESUME_REQUESTED or an ad error.
        if (adUri != null) {
            String adTagUrl = adUri.toString();
            AdDisplayContainer adDisplayContainer = ImaSdkFactory.getInstance().createAdDisplayContainer();
            // The SDK plays ads through adPlayer and places its own ad UI in adView.
            adDisplayContainer.setPlayer(adPlayer);
            adDisplayContainer.setAdContainer(adView);
            AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
            request.setAdTagUrl(adTagUrl);
            request.setAdDisplayContainer(adDisplayContainer);
            adsLoader.requestAds(request);
        } else {
            contentPlayer.play();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// View state handling
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The listener that handles the ad layout positioning. Note that this listener delegates
     * the actual work to the 2 main players.
     */
    LayeredVideoView.ViewStateListener layoutListener;

    /**
     * Defines a callback listener that is used when the view changes params state
     * @param listener      strong reference to the listener
     */
    public final void setViewListener(final LayeredVideoView.ViewStateListener listener) {
        // The wrapper calls the given listener, if any, first and then resizes the container. It
        // fills the parent on fullscreen and restores savedLayoutParams on normal screen.
        layoutListener = new LayeredVideoView.ViewStateListener() {
            @Override
            public void onFullscreen() {
                if (listener != null) {
                    listener.onFullscreen();
                }
                container.setLayoutParams(LayoutParamsFactory.createParentLayoutParams(container));
            }

            @Override
            public void onNormalScreen() {
                if (listener != null) {
                    listener.onNormalScreen();
                }
                container.setLayoutParams(savedLayoutParams);
            }
        };
        // The active player receives the given listener itself, not the wrapper.
        if (layeredPlayer != null) {
            layeredPlayer.setViewStateListener(listener);
        } else {
            contentPlayer.setViewStateListener(listener);
        }
    }

    /**
     * Responsible for resetting the viewPanel after the ad playback
     */
    final void resetPlayer() {
        // remove ad layer
        if (adContainer != null) {
            container.removeView(adContainer);
        }

        // adView leaves the container here and is added back only in loadAd.
        if(adView != null){
            container.removeView(adView);
        }

        // reset ad layer
        if (layeredPlayer != null) {
            // Hands the ad player's view state listener back to the content player before the ad
            // player is released.
            contentPlayer.setViewStateListener(layeredPlayer.videoView.viewStateListener);
            layeredPlayer.release();
        }
        adContainer = null;
        layeredPlayer = null;
        // The wrapper is rebuilt around the content player's listener, so it never nests, and the
        // content player keeps the listener handed back above.
        setViewListener(contentPlayer.videoView.viewStateListener);
    }

    /**
     * Pauses the content layer.
     */
    final void pauseContent() {
        // pause content and hide its controls
        contentPlayer.pause();
        // The content controls are hidden so they do not show over the ad layer.
        contentPlayer.videoView.hideControls();
        contentPlayer.controlLayer.setVisibility(View.GONE);
    }

    /**
     * Resumes the content layer.
     */
    final void resumeContent() {
        contentPlayer.videoView.showControls(2000);
        contentPlayer.controlLayer.setVisibility(View.VISIBLE);
        contentPlayer.play();
    }

    /**
     * Releases the players and tells the ads loader that the content is complete.
     */
    public final void completeContent() {
        if (layeredPlayer != null) {
            layeredPlayer.release();
        }
        // The SDK is told the content is complete before the content player is released, and the
        // ads manager, if any, is destroyed with its listeners.
        adsLoader.contentComplete();
        if (adsManager != null) {
            adsManager.destroy();
        }
        contentPlayer.release();
    }

    ///////////////////////////////////////////////////////////////////////////
    /// ONLY ADS - handles ads
    ///////////////////////////////////////////////////////////////////////////

    // base initial layout params
    ViewGroup.LayoutParams savedLayoutParams;

    /******************************************************************************
     * Implementation of VideoAdPlayer, the player the IMA SDK drives for playing the ads.
     *
     * All these methods are called by the SDK.
     */
    private final VideoAdPlayer adPlayer = new VideoAdPlayer() {

        /****
         * Play the Ad. The content player is paused, the ad itself is started in loadAd.
         */
        @Override
        public final void playAd() {
            // either ways the contentPlayer must be paused
            pauseContent();
        }

        /****
         * This method is responsible for mounting a new ad player on top of the content player.
         * A new player is created for each ad.
         * @param s     url of the ad media
         */
        @Override
        public final void loadAd(String s) {
            // reset all the players
            resetPlayer();

            // mount layerPlayer with the new content
            adContainer = new FrameLayout(activity);
            // adContainer is added after the content views, so the ad layer sits above them.
            container.addView(adContainer);
            adContainer.setLayoutParams(LayoutParamsFactory.createParentLayoutParams(adContainer));
            // Removing and re-adding adView keeps the SDK's ad UI above the new ad layer. Removing
            // a view that is not a child does nothing.
            container.removeView(adView);
            container.addView(adView);
            // Every ad media uri is played as an MP4 container.
            MediaSource mediaSource = new MediaSource(s, MediaSource.ContainerType.MP4);
            // Each ad starts at position 0 with an empty title and gets layoutListener for
            // view state changes.
            layeredPlayer = new LayeredPlayer(activity, adContainer, mediaSource, "", true, 0, layoutListener);
            layeredPlayer.addPlaybackListener(playbackListener);
            // The media overlay flag puts the ad surface above the content surface.
            layeredPlayer.videoLayer.surfaceView.setZOrderMediaOverlay(true);
            // Ad playback starts here on load, and playAd only pauses the content.
            layeredPlayer.play();

            // remove the additional player controls
            LayeredVideoView adVideoView = layeredPlayer.videoView;
            // Controls are disabled on the ad view. The media controller is refreshed only when
            // one exists.
            adVideoView.controlsEnabled = false;
            if (adVideoView.mediaController != null) {
                adVideoView.updateMediaController();
            }
            layeredPlayer.videoView.overlayView.setVisibility(View.GONE);

            // hand the view state listener of the content player to the ad player
            layeredPlayer.setViewStateListener(contentPlayer.videoView.viewStateListener);

            // call callbacks
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onPlay();
            }
        }

        @Override
        public final void stopAd() {
            // The ad layer is torn down before the content resumes.
            resetPlayer();
            resumeContent();
        }

        @Override
        public final void pauseAd() {
            // Without a mounted ad player these calls do nothing.
            if (layeredPlayer != null) {
                layeredPlayer.pause();
            }
        }

        @Override
        public final void resumeAd() {
            if (layeredPlayer != null) {
                layeredPlayer.play();
            }
        }

        @Override
        public final void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
            // The callbacks list is iterated while notifying. Changing it from inside a callback
            // makes the ArrayList throw ConcurrentModificationException.
            callbacks.add(videoAdPlayerCallback);
        }

        @Override
        public final void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
            callbacks.remove(videoAdPlayerCallback);
        }

        @Override
        public final VideoProgressUpdate getAdProgress() {
            // depending on the current player instance - do not feed the sdk with invalid data
            final VideoProgressUpdate progress;

            // The ad player's position while one is mounted. Without an ad player, the SDK gets
            // VIDEO_TIME_NOT_READY.
            if (layeredPlayer != null) {
                progress = new VideoProgressUpdate(layeredPlayer.getCurrentPosition(), layeredPlayer.getDuration());
            } else {
                progress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }

            // if the ad progress is stuck while playing, pause and resume the ad player
            if (lastProgress == null) {
                lastProgress = progress;
            } else if (!progress.equals(VideoProgressUpdate.VIDEO_TIME_NOT_READY) &&
                    progress.getCurrentTime() == lastProgress.getCurrentTime() &&
                    layeredPlayer != null && layeredPlayer.videoView.playing) {
                // Reached when two successive polls give the same current time while the ad view
                // reports playing, such as 4000 then 4000. Pausing and then playing nudges the
                // stalled ad.
                layeredPlayer.pause();
                layeredPlayer.play();
            }

            // cache last progress
            lastProgress = progress;

            // return the progress
            return progress;
        }
    };


    /******************************************************************************
     * IMA SDK implementation
     */
    private final class AdsListener implements AdErrorEvent.AdErrorListener,
            AdEvent.AdEventListener,
            AdsLoader.AdsLoadedListener {

        @Override
        public final void onAdError(final AdErrorEvent adErrorEvent) {
            // An ad error tears down the ad layer and resumes the content, then tells every
            // callback onResume.
            resetPlayer();
            resumeContent();

            // notify all the players to resume under ad error
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onResume();
            }
        }

        @Override
        public final void onAdEvent(final AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    // AdEvent.AdEventType.LOADED will be fired when ads are ready to be played.
                    // AdsManager.start() begins ad playback.
                    adsManager.start();
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a
                    // video ad is played.
                    pauseContent();

                    // notify all the player callbacks
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onPause();
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // AdEvent.AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is
                    // completed and you should start playing your content.
                    resetPlayer();
                    resumeContent();

                    // notify all the player callbacks
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onResume();
                    }
                    break;
                case STARTED:
                    // fire onAdStarted
                    for(AdPlaybackObserver adPlaybackObserver : contentPlayer.getAdPlaybackObservers()) {
                        // Ad start and end go to the content player's observers with the SDK's ad
                        // object.
                        adPlaybackObserver.onAdStarted(adEvent.getAd());
                    }
                    adsManager.start();
                    break;
                case COMPLETED:
                    // fire onAdFinished
                    for(AdPlaybackObserver adPlaybackObserver : contentPlayer.getAdPlaybackObservers()) {
                        adPlaybackObserver.onAdFinished(adEvent.getAd());
                    }
                    adsManager.start();
                    break;
                default:
                    break;
            }
        }

        /**
         * adsManager stays null until this runs, and onAdEvent is registered only here, so its
         * start calls find adsManager set.
         */
        @Override
        public final void onAdsManagerLoaded(final AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // obtain the reference to the ads manager
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // add listeners to this instance
            adsManager.addAdErrorListener(this);
            // Listeners are attached before init so events that follow init reach onAdEvent.
            adsManager.addAdEventListener(this);

            // init the ads manager
            adsManager.init();
        }

    }

}
