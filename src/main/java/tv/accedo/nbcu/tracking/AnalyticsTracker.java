/*
 * Logs a user in through the API's authenticate call and reports playback events through
 * play_event, writing the results into the shared SessionState. login sends the session's user id
 * with the device id and, once a user token comes back, stores tokens, watch later, favourites and
 * playback entries, flags every section for reload, sends Adobe and Google Analytics login events,
 * posts a LoginEvent and then calls the callback. sendMediaEvent only sends for assets that
 * already have playback data in the session. The fid returned for a start event is stored on that
 * playback, and later pause and playing events need it.
 */
package tv.accedo.nbcu.tracking;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.adobe.mobile.Analytics;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.HashMap;
import java.util.Map;

import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.SessionState.SessionHolder;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.Playback;
import tv.accedo.nbcu.models.responses.AuthenticateResponse;
import tv.accedo.nbcu.models.responses.MediaEventResponse;
import tv.accedo.nbcu.types.LoginEvent;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Handles user login and media play events against the API, tracking login results in Adobe and
 * Google Analytics.
 * 
 */
public final class AnalyticsTracker {

    /**
     * hasToken reports whether this value is non-empty.
     */
    public String token;

    /**
     * Private, so the only instance is the one TrackerHolder creates.
     */
    private AnalyticsTracker() {

    }

    /**
     * Holds the shared tracker and the user session.
     */
    public static final class TrackerHolder {

        /**
         * Both fields are created when TrackerHolder is first loaded, giving one shared tracker
         * and one AppState.
         */
        private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
        /**
         * Its userId is sent as hbo-user-id in both the authenticate and play_event requests.
         */
        private static final AppState userSession = new AppState();

        public static AnalyticsTracker getInstance() {

            return INSTANCE;
        }

        public static AppState getUserSession() {

            return userSession;
        }
    }

    /**
     * To check whether token is available or not.
     * 
     * @return boolean
     */
    public final boolean hasToken() {

        return !TextUtils.isEmpty(this.token);
    }

    /**
     * To manage login of a user whenever required.
     * @param context
     *            Context
     * @param spice
     *            SpiceManager
     * @param callback
     *            LoginCallback
     */
    public final void login(final Context context, final SpiceManager spice, final LoginCallback callback) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user id is read when login is called, so it has to be set on the user session
        // beforehand.
        params.put("hbo-user-id", TrackerHolder.getUserSession().userId);
        params.put("device-id", UIUtils.getDeviceId(context));
        spice.execute(new APIRequest<AuthenticateResponse>(
                AuthenticateResponse.class, "authenticate", params),
                new APIRequestListener<AuthenticateResponse>() {

                    @Override
                    protected void onAPISuccess(final AuthenticateResponse response) {

                        // A successful response with an empty user token counts as a failure: its
                        // error message goes to onAPIError, which tracks event21 and calls
                        // onFailure.
                        if (TextUtils.isEmpty(response.getUserToken())) {
                            onAPIError(response.getError().getMessage());
                        } else {
                            // Lists are copied only when user data and lists are both present;
                            // otherwise the session keeps its earlier lists.
                            SessionHolder.getInstance().userToken = response.getUserToken();
                            SessionHolder.getInstance().playbackToken = response
                                    .getPlaybackToken();
                            if (response.getUserData() != null && response.getUserData().getLists()
                                    != null) {
                                // setWatchLater and setFavourites ignore null lists, so a missing
                                // list leaves the earlier one in place.
                                SessionHolder.getInstance().setWatchLater(response
                                        .getUserData().getLists().getWatchLater());
                                SessionHolder.getInstance().setFavourites(response
                                        .getUserData().getLists().getFavourite());
                                SessionState session = SessionHolder.getInstance();
                                Map<String, Playback> playback = response.getUserData().getLists()
                                        .getPlayback();
                                if (playback != null) {
                                    // playback entries are keyed by asset id
                                    for (Map.Entry<String, Playback> entry : playback.entrySet()) {
                                        // Keys are parsed as decimal asset ids, so "123" becomes
                                        // 123 and a non-numeric key throws NumberFormatException;
                                        // existing entries not in the response stay in the
                                        // session.
                                        session.playbackById.put(Integer.parseInt(entry.getKey()),
                                                entry.getValue());
                                    }
                                }
                                // Entries are put straight into the SparseArray rather than
                                // through putPlayback, so the sections are flagged once here after
                                // the bulk update.
                                session.setAllSections(true);
                            }

                            Map<String, Object> eventInfo = AdobeAnalytics.getInstance()
                                    .buildGlobalParams(context);

                            // Both login events are sent with the same global parameters.
                            Analytics.trackAction("event2", eventInfo);
                            Analytics.trackAction("event22", eventInfo);

                            // Send to Google Analytics -> User Login
                            GaTracker.getInstance(context);
                            GaTracker.sendEvent("UserSession", "User Login", "");

                            // Posted after the session is updated, so subscribers see the new
                            // tokens and lists.
                            EventBus.getDefault().post(new LoginEvent());

                            // The callback is optional; null skips it.
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                    }

                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {

                        // A failed request reports the exception message in both s.prop37 and
                        // eVar37 with event21.
                        Map<String, Object> eventInfo = AdobeAnalytics.getInstance()
                                .buildGlobalParams(context);
                        eventInfo.put("s.prop37", spiceException.getMessage());
                        eventInfo.put("eVar37", spiceException.getMessage());

                        Analytics.trackAction("event21", eventInfo);

                        // send error callback
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }

                    @Override
                    protected void onAPIError(final String message) {

                        // An API error is reported the same way, with the error message in place
                        // of the exception message.
                        Map<String, Object> eventInfo = AdobeAnalytics.getInstance()
                                .buildGlobalParams(context);
                        eventInfo.put("s.prop37", message);
                        eventInfo.put("eVar37", message);

                        Analytics.trackAction("event21", eventInfo);

                        // send error callback
                        if (callback != null) {
                            callback.onFailure();
                        }

                    }
                });
    }

    /**
     * Uses the shared tracker and sends stream id 0.
     */
    public static void trackMediaEvent(final SpiceManager spice, final
            APIConstants.MediaEvents event, final int assetId, final String rid,
            final String pid, final String cid) {
        TrackerHolder.getInstance()
                .sendMediaEvent(spice, event, assetId, rid, pid, cid, 0);
    }

    public final void sendMediaEvent(final SpiceManager spice, final
            APIConstants.MediaEvents event, final int assetId, final String rid,
            final String pid, final String cid, final int streamId) {

        // With no playback data stored for the asset, nothing is sent.
        final Playback playback = SessionHolder.getInstance().getPlayback(assetId);
        if (playback == null) {
            return;
        }

        // value1 is built from the stored seconds, so 42 seconds are sent as 42000.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", event.name());
        params.put("hbo-user-id", TrackerHolder.getUserSession().userId);
        params.put("rid", rid);
        params.put("pid", pid);
        // value1: playback position in milliseconds.
        params.put("value1", playback.getSeconds() * 1000);

        // Each event type adds its own fields to the shared parameters.
        switch (event) {
            // A start event carries the content id and stream id, but no fid yet.
            case OnMediaStart:
                params.put("cid", cid);
                params.put("stream-id", streamId);
                break;
            case OnMediaPause:
                // Pause and playing need the fid stored from a start response; while it is 0 the
                // event is not sent at all.
                if (playback.getFid() == 0) {
                    return;
                }
                params.put("fid", playback.getFid());
                break;
            case OnMediaPlaying:
                if (playback.getFid() == 0) {
                    return;
                }
                params.put("fid", playback.getFid());
                break;
            // Other events go out with only the shared parameters.
            default:
                break;
        }
        // The request runs asynchronously through the given SpiceManager.
        spice
                .execute(new APIRequest<MediaEventResponse>(MediaEventResponse.class,
                        "play_event", params),
                        new APIRequestListener<MediaEventResponse>() {

                            @Override
                            protected void onAPISuccess(
                                    final MediaEventResponse response) {

                                // Only a start response stores its fid; putPlayback stores the
                                // same playback object again and flags every section for reload.
                                if (event == APIConstants.MediaEvents.OnMediaStart) {
                                    playback.setFid(response.getFid());
                                    SessionHolder.getInstance()
                                            .putPlayback(assetId, playback);
                                }

                            }

                            // Failures and API errors are ignored here, so after a failed start
                            // the fid keeps its earlier value and pause and playing events stay
                            // skipped while it is 0.
                            @Override
                            public void onRequestFailure(
                                    final SpiceException spiceException) {

                            }

                            @Override
                            protected void onAPIError(final String message) {

                            }
                        });
    }

    /**
     * The Interface LoginCallback.
     */
    public interface LoginCallback {

        /**
         * On success.
         */
        void onSuccess();

        /**
         * On failure.
         */
        void onFailure();
    }
}
