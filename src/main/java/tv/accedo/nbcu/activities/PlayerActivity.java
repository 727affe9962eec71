/*
 * Plays one content item full screen from a JSON extra, either locally through an ad-aware player
 * or by handing it to a cast controller screen. onCreate parses the item and builds a playback
 * request that is serialized into the cast media info. It then either builds the local player at a
 * resume position taken from the shared session state or, when a cast session already exists,
 * starts casting and finishes. A player observer and two timer tasks report start, pause, progress
 * milestones, completion and periodic media events to analytics, and save the current position
 * back to the session state. The lifecycle methods pause, resume and tear down the player, the
 * timer and the cast listener, and a cast connection made while playing locally moves playback to
 * the cast screen at the saved position.
 */
package tv.accedo.nbcu.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Key;
import com.nbcuni.ucplay.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.Playback;
import tv.accedo.nbcu.player.ImaAdsPlayer;
import tv.accedo.nbcu.player.core.AdPlaybackObserver;
import tv.accedo.nbcu.player.core.AudioCapabilitiesHolder;
import tv.accedo.nbcu.player.core.MediaSource;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;
import tv.accedo.nbcu.utils.UIUtils;

public class PlayerActivity extends BaseCastActivity implements AudioCapabilitiesReceiver.Listener{
    /**
     * Container the player draws into; it is emptied before the player is created.
     */
    private FrameLayout videoFrame;
    /**
     * Stream built by buildMediaSource; a null value makes onCreate show an error and finish.
     */
    MediaSource source;
    ContentItem contentItem;
    /**
     * Null until the local branch of onCreate builds it, so the lifecycle methods check it before
     * use.
     */
    ImaAdsPlayer player;
    /**
     * Created on the first playback start only; onDestroy cancels and purges it.
     */
    Timer timer;
    /**
     * At most one progress task and one media event task are live, because every start or pause
     * cancels the previous ones first.
     */
    TimerTask progressTask;
    TimerTask mediaEventTask;
    /**
     * Becomes true on the first playback start and stays true; before that, pauses neither save a
     * position nor send media pause events.
     */
    boolean started;
    /**
     * Last path segment of the Widevine URL, set only when the item has events and a video,
     * otherwise null; it is also the label of the video analytics events.
     */
    String releaseId;
    /**
     * Each milestone flag lets its event go out at most once per activity; onCreate presets them
     * from the resumed percent.
     */
    private boolean reached25;
    private boolean reached50;
    private boolean reached75;
    private boolean reachedComplete;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;
    /**
     * True for episodes and movies, which play the Widevine URL as DASH; other content types play
     * the public URL as HLS.
     */
    private boolean isDrm;
    private VideoCastConsumerImpl castConsumer;
    MediaInfo mediaInfo;
    MediaInfo remoteMediaInfo;
    /**
     * Together with playbackTarget, decides whether onPause pauses the local player and whether
     * onResume restarts it.
     */
    PlaybackState playbackState;
    PlaybackTarget playbackTarget;
    /**
     * True only when the item has events with a non-empty cid; it gates every media event call and
     * the five-second task.
     */
    boolean hasEvents;
    /**
     * Filled in onCreate and serialized to JSON for the cast media info.
     */
    private PlaybackRequest request;

    /**
     * The item and media info are built first because both the cast listener and the local player
     * read them; any IOException or NullPointerException while building them ends the activity.
     */
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Full screen with a transparent, untitled action bar so the video fills the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        getSupportActionBar().setTitle("");
        try{
            // The item arrives as a JSON string extra named "item". If parsing fails or a needed
            // field is null, the activity shows an error toast and finishes before the cast
            // listener or the player is built.
            this.contentItem = JacksonFactory.getDefaultInstance().fromString(getIntent().getStringExtra("item"),ContentItem.class);
            isDrm = this.contentItem.getContentType() == ContentItem.ContentType.Episode || this.contentItem.getContentType() == ContentItem.ContentType.Movie;

            request = new PlaybackRequest();
            // The nested drm object always exists, so for non-DRM items its fields just keep
            // default values.
            if(isDrm) {
                request.drm.account = AppConfig.Localizer.getInstance().accountId;
                request.drm.token = SessionState.SessionHolder.getInstance().playbackToken;
                // The release id is the text after the last slash of the Widevine URL.
                request.drm.releaseId = lastPathSegment(this.contentItem.getVideo().getWidevineUrl());
            }
            request.itemId = this.contentItem.getId();
            request.baseURL = APIConstants.URL_BASE;
            request.preroll = AppConfig.Localizer.getInstance().preRollUrl;
            // Content params are merged over the global params, so a content key replaces a global
            // key of the same name.
            Map<String, Object> omni = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
            omni.putAll(AdobeAnalytics.getInstance().buildContentParams(this.contentItem, true));
            request.omniture = omni;
            hasEvents = this.contentItem.getEvents() != null && !android.text.TextUtils.isEmpty(this.contentItem.getEvents().getCid());
            if(hasEvents && this.contentItem.getVideo() != null) {
                releaseId = lastPathSegment(this.contentItem.getVideo().getWidevineUrl());
                request.events.token = AnalyticsTracker.TrackerHolder.getInstance().token;
                request.events.cId = this.contentItem.getEvents().getCid();
                request.events.pId = this.contentItem.getEvents().getPid();
                request.events.HBOUserId = AnalyticsTracker.TrackerHolder.getUserSession().userId;
                request.events.rId = releaseId;
                Preferences preferences = new Preferences(this);
                // The stream id is 0 when no StreamId preference is stored; otherwise the stored
                // value is decoded and parsed as an integer.
                int streamId = 0;
                if(preferences.contains("StreamId")) {
                    streamId = Integer.valueOf(preferences.getDecodedString("StreamId"));
                }
                request.events.streamId = streamId;
            }

            JSONObject jsonObject;
            // The request is written out through its @Key fields and parsed back into a
            // JSONObject; on a JSONException an empty object is passed instead, so media info is
            // still built.
            try{
                jsonObject = new JSONObject(JacksonFactory.getDefaultInstance().toString(request));
            }catch(JSONException ie){
                jsonObject = new JSONObject();
                ie.printStackTrace();
            }
            mediaInfo = UIUtils.contentItemToMediaInfo(this.contentItem, isDrm, jsonObject);
        }catch(IOException ie){
            ie.printStackTrace();
            UIUtils.showToast(this, R.string.video_error_unknown_error);
            finish();
            return;
        }catch(NullPointerException ne){
            ne.printStackTrace();
            UIUtils.showToast(this, R.string.video_error_unknown_error);
            finish();
            return;
        }
        // Cast callbacks switch the playback target; the consumer is added in onResume and removed
        // in onDestroy.
        castConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onApplicationDisconnected(int errorCode) {
                playbackTarget = PlaybackTarget.LOCAL;
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,boolean wasLaunched) {
                // An item that is playing locally is handed over at once: it is paused, cast from
                // the saved position in milliseconds (754 saved seconds start at 754000), and this
                // activity finishes. Otherwise the target only becomes REMOTE.
                if(mediaInfo != null){
                    if(playbackState == PlaybackState.PLAYING){
                        player.pause();
                        try{
                            int seconds = 0;
                            if(SessionState.SessionHolder.getInstance().hasPlayback(PlayerActivity.this.contentItem.getId())){
                                seconds = SessionState.SessionHolder.getInstance().getPlayback(PlayerActivity.this.contentItem.getId()).getSeconds() * 1000;
                            }
                            startCast(seconds);
                            finish();
                        }catch(Exception e){

                        }
                    }else{
                        playbackTarget = PlaybackTarget.REMOTE;
                    }
                }
            }
            @Override
            public void onDisconnected() {
                // Losing the cast session marks playback local and paused, so the next onResume
                // restarts the local player through requestAds.
                playbackState = PlaybackState.PAUSED;
                playbackTarget = PlaybackTarget.LOCAL;
            }

            @Override
            public void onApplicationConnectionFailed(int errorCode) {
                switch(errorCode){
                    case 15: {

                        break;
                    }
                    case 2004:{

                        break;
                    }
                }
            }

            @Override
            public void onRemoteMediaPlayerMetadataUpdated(){
                try {
                    remoteMediaInfo = castManager.getRemoteMediaInformation();
                }catch(Exception e){

                }

            }
        };
        // With no cast connection the local player is built; with one, the item goes straight to
        // the cast screen.
        if(!castManager.isConnected()){
            setContentView(R.layout.activity_player);
            // The receiver is registered in onResume and unregistered in onPause.
            audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getApplicationContext(), this);
            videoFrame = (FrameLayout) findViewById(R.id.video_frame);

            // Set before the player exists, so that onPause pauses it and a later onResume
            // restarts it.
            playbackState = PlaybackState.PLAYING;
            playbackTarget = PlaybackTarget.LOCAL;
            if(player != null){
                player.completeContent();
            }
            source = this.buildMediaSource();
            if(source == null){
                Toast.makeText(this, AppConfig.Localizer.getInstance().getString(R.string.video_error_unknown_error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            videoFrame.removeAllViews();
            // An existing session entry supplies the resume point; otherwise an empty Playback is
            // stored for the item, so later updateSeconds calls have an entry.
            Playback existing;
            if(SessionState.SessionHolder.getInstance().hasPlayback(this.contentItem.getId())){
                existing = SessionState.SessionHolder.getInstance().getPlayback(this.contentItem.getId());
            }else{
                existing = new Playback();
                SessionState.SessionHolder.getInstance().putPlayback(this.contentItem.getId(), existing);
            }
            // Finished items restart from zero: a saved 1800 of 1800 seconds, or 99 percent or
            // more, clears seconds, duration and percent.
            if(existing.getSeconds() >= existing.getDuration() || existing.getPercent() >= 99) {
                existing.setDuration(0);
                existing.setSeconds(0);
                existing.setPercent(0);
                SessionState.SessionHolder.getInstance().putPlayback(this.contentItem.getId(), existing);
            }
            // Milestones already passed by the resumed position are not reported again
            if(existing.getPercent() >= 25){
                reached25 = true;
                if(existing.getPercent() >= 50){
                    reached50 = true;
                    if(existing.getPercent() >= 75){
                        reached75 = true;
                    }
                }
            }

            ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();
            imaSdkSettings.setLanguage(Locale.getDefault().getLanguage());
            // Episodes with details show the episode title; every other item shows its own title.
            String title = this.contentItem.getContentType() == ContentItem.ContentType.Episode && this.contentItem.getDetails() != null ? this.contentItem.getDetails().getEpisodeTitle() : this.contentItem.getTitle();
            // The resume position is passed in milliseconds, so 754 saved seconds become 754000,
            // together with the preroll ad URL from the config.
            player = new ImaAdsPlayer(this, videoFrame, source, title, existing.getSeconds() * 1000, AppConfig.Localizer.getInstance().preRollUrl, imaSdkSettings);
            player.setViewListener(null);
            player.contentPlayer.mediaPlayer.controller.addObserver(new AdPlaybackObserver() {
                @Override
                public void onPlaybackPaused() {
                    // The position is saved in whole seconds and a pause event is sent only after
                    // the first start, while event17 goes out on every pause. Both timer tasks are
                    // cancelled so progress and heartbeat stop while paused.
                    if(started) {
                        SessionState.SessionHolder.getInstance().updateSeconds(contentItem.getId(), player.contentPlayer.getCurrentPosition() / 1000);
                        if (hasEvents) {
                            AnalyticsTracker.trackMediaEvent(spiceManager, APIConstants.MediaEvents.OnMediaPause, contentItem.getId(), releaseId, contentItem.getEvents().getPid(), contentItem.getEvents().getCid());
                        }
                    }
                    Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
                    omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
                    // The position in milliseconds is formatted as hours and minutes in UTC, so no
                    // zone offset is added: 3725000 ms becomes "01:02".
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    omniture.put("eVar42", format.format(new Date(player.contentPlayer.getCurrentPosition())));
                    Analytics.trackAction("event17", omniture);
                    if(mediaEventTask != null){
                        mediaEventTask.cancel();
                    }
                    if(progressTask != null){
                        progressTask.cancel();
                    }
                }

                @Override
                public void onPlaybackStarted() {
                    // The first start fills in a still unknown duration (milliseconds divided by
                    // 1000) and sends event9, the Video Start event and, with events, a media
                    // start carrying the stored stream id. It then creates the timer. Later
                    // starts, such as after a pause, only send event18.
                    if(!started){
                        if(existing.getDuration() == 0) {
                            existing.setDuration(player.contentPlayer.getDuration() / 1000);
                            SessionState.SessionHolder.getInstance().putPlayback(contentItem.getId(), existing);
                        }
                        Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
                        omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // A duration of 2700000 ms is sent as "00:45".
                        omniture.put("s.prop22", format.format(new Date(player.contentPlayer.getDuration())));
                        omniture.put("eVar27", format.format(new Date(player.contentPlayer.getDuration())));
                        Analytics.trackAction("event9", omniture);
                        GaTracker.getInstance(PlayerActivity.this).sendEvent("Video", "Video Start", source != null ? releaseId : "");
                        // NBCUApp.itemIds is static and lasts for the process: the first start of
                        // an item only records its id, and any later start of the same item in a
                        // new activity also sends event20.
                        if(NBCUApp.itemIds.contains(contentItem.getId())) {
                            Analytics.trackAction("event20", omniture);
                        }else {
                            NBCUApp.itemIds.add(contentItem.getId());
                        }
                        if(hasEvents){
                            Preferences preferences = new Preferences(PlayerActivity.this);
                            int streamId = 0;
                            if(preferences.contains("StreamId")) {
                                streamId = Integer.valueOf(preferences.getDecodedString("StreamId"));
                            }
                            AnalyticsTracker.TrackerHolder.getInstance().sendMediaEvent(spiceManager, APIConstants.MediaEvents.OnMediaStart, contentItem.getId(), releaseId, contentItem.getEvents().getPid(), contentItem.getEvents().getCid(), streamId);
                        }
                        timer = new Timer();
                        started = true;
                    }else{
                        Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
                        omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        omniture.put("s.prop22", format.format(new Date(player.contentPlayer.getDuration())));
                        omniture.put("eVar27", format.format(new Date(player.contentPlayer.getDuration())));
                        Analytics.trackAction("event18", omniture);

                    }
                    // Old tasks are cancelled before new ones are scheduled, so repeated starts
                    // never run two of a kind. Both begin with no delay: progress every second,
                    // media events every five seconds.
                    if(mediaEventTask != null){
                        mediaEventTask.cancel();
                    }
                    if(progressTask != null){
                        progressTask.cancel();
                    }
                    if(timer != null){
                        progressTask = new ProgressTask();
                        timer.schedule(progressTask, 0, 1000);
                        if(hasEvents){
                            mediaEventTask = new MediaEventTask();
                            timer.schedule(mediaEventTask, 0, 5000);
                        }
                    }
                }

                @Override
                public void onAdStarted(Ad ad) {
                    Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
                    omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
                    omniture.put("eVar40", ad.getTitle());
                    omniture.put("s.prop41", ad.getTitle());
                    Analytics.trackAction("event26", omniture);
                }

                @Override
                public void onAdFinished(Ad ad) {
                    Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
                    omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
                    omniture.put("eVar40", ad.getTitle());
                    omniture.put("s.prop41", ad.getTitle());
                    Analytics.trackAction("event27", omniture);
                }
            });
            player.requestAds();
        }else{
            // The state is set to remote and paused, so the paused remote case runs: it checks
            // connectivity, casts from the saved position in milliseconds and finishes this
            // activity.
            playbackTarget = PlaybackTarget.REMOTE;
            playbackState = PlaybackState.PAUSED;
            switch (playbackState){
                case PAUSED:{
                    if(playbackTarget == PlaybackTarget.REMOTE){
                        try{
                            castManager.checkConnectivity();
                            int seconds = 0;
                            if(SessionState.SessionHolder.getInstance().hasPlayback(this.contentItem.getId())){
                                seconds = SessionState.SessionHolder.getInstance().getPlayback(this.contentItem.getId()).getSeconds() * 1000;
                            }
                            startCast(seconds);
                            finish();
                        }catch(Exception e){

                        }
                    }else if(playbackTarget == PlaybackTarget.LOCAL){
                        player.requestAds();
                        if (!castManager.isConnecting()){
                            castManager.clearPersistedConnectionInfo(4);
                        }
                        playbackState = PlaybackState.PLAYING;
                        playbackTarget = PlaybackTarget.LOCAL;
                    }
                    break;
                }
                case PLAYING:{
                    playbackState = PlaybackState.PAUSED;
                    player.pause();
                    break;
                }
                case IDLE:{
                    player.contentPlayer.mediaPlayer.controller.seekTo(SessionState.SessionHolder.getInstance().getPlayback(contentItem.getId()).getSeconds() * 1000);
                    player.requestAds();
                    playbackState = PlaybackState.PLAYING;
                    break;
                }
            }
        }
    }

    /**
     * Registers the audio receiver and the cast consumer, and hides the navigation and status bars
     * again, adding sticky immersive mode on JELLY_BEAN_MR2 and later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.register();
        }
        castManager.addVideoCastConsumer(castConsumer);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // A local player that onPause paused is restarted through requestAds rather than a plain
        // resume.
        if(player != null && playbackTarget == PlaybackTarget.LOCAL && playbackState == PlaybackState.PAUSED){
            playbackState = PlaybackState.PLAYING;
            player.requestAds();
        }
    }

    /**
     * Once playback has started, saves the position and sends a media pause. It cancels both timer
     * tasks but keeps the timer for the next start, and pauses a playing local player so that
     * onResume knows to restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(audioCapabilitiesReceiver != null) {
            audioCapabilitiesReceiver.unregister();
        }
        if(started) {
            SessionState.SessionHolder.getInstance().updateSeconds(contentItem.getId(), player.contentPlayer.getCurrentPosition() / 1000);
            if (hasEvents) {
                AnalyticsTracker.trackMediaEvent(spiceManager, APIConstants.MediaEvents.OnMediaPause, contentItem.getId(), releaseId, contentItem.getEvents().getPid(), contentItem.getEvents().getCid());
            }
        }
        if(timer != null) {
            if(mediaEventTask != null) {
                mediaEventTask.cancel();
            }
        }
        if(timer != null) {
            if(progressTask != null) {
                progressTask.cancel();
            }
        }
        if(player != null && playbackTarget == PlaybackTarget.LOCAL && playbackState == PlaybackState.PLAYING) {
            playbackState = PlaybackState.PAUSED;
            player.pause();
        }
    }


    /**
     * Copies the stored stream id into the static AppState.streamId, 0 when none is stored, and
     * runs a StreamIdTask for any nonzero id before the base onStop.
     */
    @Override
    protected void onStop() {
        AppState userSession = AnalyticsTracker.TrackerHolder.getUserSession();
        int streamId = 0;
        if (userSession.preferences.contains("StreamId")) {
            streamId = Integer.valueOf(userSession.preferences.getDecodedString("StreamId"));
        }
        AppState.streamId = streamId;
        if (streamId != 0){
            userSession.new StreamIdTask().execute(streamId);
        }
        super.onStop();
    }

    /**
     * Ends content playback, stops the timer thread with its queued tasks and removes the cast
     * consumer; player and timer are null when onCreate returned early or playback never started.
     */
    @Override
    protected void onDestroy() {
        if(player != null) {
            player.completeContent();
        }
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        if (castManager != null) {
            castManager.removeVideoCastConsumer(castConsumer);
            castConsumer = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the cast controller with the media info as a bundle, the start point in milliseconds
     * and an auto-start flag, after saving the ccl-start-cast-activity preference; callers finish
     * this activity right after.
     */
    private void startCast(int startPoint){
        Intent mIntent = new Intent(this, VideoCastControllerActivity.class);
        mIntent.putExtra("media", Utils.mediaInfoToBundle(mediaInfo));
        mIntent.putExtra("startPoint", startPoint);
        mIntent.putExtra("shouldStart", true);
        castManager.getPreferenceAccessor().saveBooleanToPreference("ccl-start-cast-activity", true);
        startActivity(mIntent);
    }

    /**
     * DRM items play the Widevine URL as DASH, with the session playback token appended as the
     * usertoken query parameter; other items play the public URL as HLS. The id is the URL's last
     * path segment. A missing video throws NullPointerException, which becomes a null result for
     * the caller.
     */
    private MediaSource buildMediaSource(){
        try {
            if(isDrm){
                return new MediaSource(this.contentItem.getVideo().getWidevineUrl() + "?usertoken=" + SessionState.SessionHolder.getInstance().playbackToken, MediaSource.ContainerType.DASH, lastPathSegment(this.contentItem.getVideo().getWidevineUrl()));
            }else{
                return new MediaSource(this.contentItem.getVideo().getPublicUrl(), MediaSource.ContainerType.HLS, lastPathSegment(this.contentItem.getVideo().getPublicUrl()));
            }
        }catch(NullPointerException e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Runs every second on the timer thread. It sends event10, then turns position and duration in
     * whole seconds into an integer percent (450 of 1800 seconds is 25) and sends each 25, 50 and
     * 75 milestone once. While the duration is still 0, the percent stays 0.
     */
    final class ProgressTask extends TimerTask{
        @Override
        public void run(){
            Map<String, Object> omniture = AdobeAnalytics.getInstance().buildGlobalParams(PlayerActivity.this);
            omniture.putAll(AdobeAnalytics.getInstance().buildContentParams(contentItem, true));
            Analytics.trackAction("event10", omniture);
            int position = player.contentPlayer.getCurrentPosition() / 1000;
            int duration = player.contentPlayer.getDuration() / 1000;
            String label = source != null ? releaseId : "";
            int percent = duration == 0 ? 0 : ((position * 100) / duration);
            if(!reached25 && percent >= 25){
                // Because the check requires the flag to be false, the toggle always sets it to
                // true.
                reached25 = !reached25;
                Analytics.trackAction("event11", omniture);
                GaTracker.getInstance(PlayerActivity.this).sendEvent("Video", "Video 25% Complete", label);
            }
            if(!reached50 && percent >= 50){
                reached50 = !reached50;
                Analytics.trackAction("event12", omniture);
                GaTracker.getInstance(PlayerActivity.this).sendEvent("Video", "Video 50% Complete", label);
            }
            if(!reached75 && percent >= 75){
                reached75 = !reached75;
                Analytics.trackAction("event13", omniture);
                GaTracker.getInstance(PlayerActivity.this).sendEvent("Video", "Video 75% Complete", label);
            }
            // The last two minutes (two seconds for short clips) count as complete
            int offset = duration < 120 ? 2 : 120;
            // For 1800 s this fires from 1680 s, and for 60 s from 58 s. It waits while the
            // duration is still unknown (0).
            if(!reachedComplete && duration > 0 && position >= duration - offset){
                reachedComplete = !reachedComplete;
                Analytics.trackAction("event14", omniture);
                GaTracker.getInstance(PlayerActivity.this).sendEvent("Video", "Video Complete", label);
            }
        }
    }
    /**
     * Every five seconds during playback, saves the position in whole seconds to the session state
     * and sends an OnMediaPlaying event. It is scheduled only when hasEvents holds, so the item's
     * events are present here.
     */
    final class MediaEventTask extends TimerTask{
        @Override
        public void run(){
            SessionState.SessionHolder.getInstance().updateSeconds(contentItem.getId(), player.contentPlayer.getCurrentPosition() / 1000);
            AnalyticsTracker.trackMediaEvent(spiceManager, APIConstants.MediaEvents.OnMediaPlaying, contentItem.getId(), releaseId, contentItem.getEvents().getPid(), contentItem.getEvents().getCid());
        }
    }

    /**
     * Returns the text after the last slash: "a/b/12345" gives "12345", a string with no slash
     * comes back whole, a trailing slash gives "", and null or empty input gives null.
     */
    private static String lastPathSegment(String path){
        String lastPathSegment = null;
        if (!TextUtils.isEmpty(path)) {
            lastPathSegment = path.substring(path.lastIndexOf("/") + 1);
        }
        return lastPathSegment;
    }
    /**
     * Stores the new capabilities in the field and in the static AudioCapabilitiesHolder when they
     * differ from the last ones or no player exists yet; the first report always counts as changed
     * because the field starts null.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if ((player == null)
                || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            AudioCapabilitiesHolder.capabilities = audioCapabilities;
        }
    }

    public enum PlaybackState {PLAYING, PAUSED, BUFFERING, IDLE}
    /**
     * LOCAL is the on-device player and REMOTE a cast device.
     */
    public enum PlaybackTarget {
        LOCAL, REMOTE
    }

    private final class PlaybackRequest {
        /**
         * Filled only for items with events; streamId is 0 when no StreamId preference is stored.
         */
        final class EventParams {
            @Key
            String cId;
            @Key
            String pId;
            @Key
            int streamId;
            @Key
            String rId;
            @Key
            String HBOUserId;
            @Key
            String token;
        }
        /**
         * Filled only for DRM items, with the account id, the session playback token and the
         * release id taken from the Widevine URL.
         */
        final class DrmParams {
            @Key
            String account;
            @Key
            String token;
            @Key
            String releaseId;
        }
        @Key
        int itemId;
        @Key
        String baseURL;
        @Key
        Map<String, Object> omniture;
        @Key
        String preroll;
        @Key
        EventParams events = new EventParams();
        @Key
        DrmParams drm = new DrmParams();

        public PlaybackRequest() {}
    }
}
