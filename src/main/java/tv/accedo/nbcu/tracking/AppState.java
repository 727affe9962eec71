/*
 * Holds the provider session state the screens share and moves it forward through the SDK's
 * asynchronous callbacks. initSession takes up a stored login and starts SyncTask to register the
 * device. syncData adopts a cookie left by the login page, then fetches the user, the restrictions
 * and the content session, and stores them. checkAuthorisation runs ResourceTask, whose authorize
 * answer is funnelled into EnablePlayEvent and IndexedName. syncState and resumeState are plain
 * ints shared by the tasks and callbacks, and registration (syncState 2) must succeed before
 * authorize or the rating restrictions are requested.
 */
package tv.accedo.nbcu.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrano.adminsdk.AdminActivity;
import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.Constants;
import com.talrano.hbosdk.HBOApiCallback;
import com.talrano.hbosdk.IFrame;
import com.talrano.hbosdk.RatingRestrictions;
import com.talrano.hbosdk.apiRequest.EndStreamRequest;
import com.talrano.hbosdk.apiResponse.AuthorizeResponse;
import com.talrano.hbosdk.apiResponse.BaseApiResponse;
import com.talrano.hbosdk.apiResponse.NewUserResponse;
import com.talrano.hbosdk.apiResponse.RatingRestrictionsResult;
import com.talrano.hbosdk.apiResponse.UserMVPDInfoResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.HBOPaseo;
import tv.accedo.nbcu.types.DetailRefreshEvent;
import tv.accedo.nbcu.types.DetailReloadEvent;
import tv.accedo.nbcu.types.EnablePlayEvent;
import tv.accedo.nbcu.types.IndexedName;
import tv.accedo.nbcu.types.LogoutEvent;

/**
 * The TV-provider session on top of the provider SDK: sign-in through the provider's login page,
 * the authorisation of the configured resource before playback, the user's rating restrictions and
 * the end of a stream. The activities fill in the screen-side fields in BaseCastActivity.onCreate.
 */
public final class AppState {

    /**
     * A provider login is kept this long (30 days) from the sign-in; isExpired is read against it.
     */
    private static final long SESSION_LENGTH = 30L * 24 * 60 * 60 * 1000;

    /**
     * Static, so the id from the last successful authorisation can be read without an instance. It
     * is also stored under "StreamId".
     */
    public static int streamId;

    public Activity activity;
    public Preferences preferences;
    public String userAgent;
    public boolean environmentEnabled;
    /**
     * Not one of the SDK's four environments, so ConnectingAPI keeps the root NBCUApp set from the
     * settings.
     */
    public int selectedEnvironment = -1;
    public AdminActivity adminActivity;
    public Date now, savedDate;
    /**
     * Read by isLoggedIn and syncData. While it is true and a token is held, the next syncData
     * signs out.
     */
    public boolean isExpired;
    /**
     * Read only by initSession, to decide whether the stored cookie and user id are loaded into
     * memory.
     */
    public boolean loggedIn;
    /**
     * 0 while this device is not registered with the provider, 1 while it is being registered, 2
     * once it is (no task left).
     */
    public int syncState;
    /**
     * 1 while an authorisation check waits for its answer.
     */
    public int resumeState;
    public Timer refreshTimer;
    public String userId;
    /**
     * The provider login (its cookie); empty when signed out.
     */
    public String loginToken;
    /**
     * The config's provider settings. initSession does not register until this is non-null, and
     * checkAuthorisation and registerRequestor dereference it directly.
     */
    public HBOPaseo hboPaseo;
    public ConnectingAPI api = new ConnectingAPI();

    /**
     * Replaced as a whole by ratingsCallback and logout, never edited in place. While it is empty,
     * isParentalBlocked blocks nothing.
     */
    private List<RatingRestrictions> ratingRestrictions = new ArrayList<RatingRestrictions>();

    /**
     * Shared by syncData and SyncTask. It casts the response without a check, so it relies on the
     * SDK passing a RatingRestrictionsResult.
     */
    private final HBOApiCallback ratingsCallback = new HBOApiCallback() {
        @Override
        public void Callback(BaseApiResponse response) {
            ratingRestrictions = ((RatingRestrictionsResult) response).getRatingRestrictions();
        }
    };

    /**
     * All three outcomes end in report. A response of another type reports its description; an
     * authorised one stores the stream id and reports index 1 with no message; a refusal reports
     * the provider's error code.
     */
    private final HBOApiCallback authorizeCallback = new HBOApiCallback() {
        @Override
        public void Callback(BaseApiResponse response) {
            if (!(response instanceof AuthorizeResponse)) {
                report(0, response.getDescription());
            } else if (((AuthorizeResponse) response).isAuthorized()) {
                // The stream this playback opens; PlayerActivity ends it when it stops.
                streamId = ((AuthorizeResponse) response).getStreamID();
                // Persisted so the id outlives this process. StreamIdTask writes "0" here when the
                // stream is ended.
                preferences.putEncodedString("StreamId", String.valueOf(streamId));
                report(1, null);
            } else {
                // The provider's reason, when it gives one.
                report(0, ((AuthorizeResponse) response).getAuthorizationErrorCode());
            }
        }
    };

    /**
     * Passed to authorize alongside authorizeCallback. On success it posts EnablePlayEvent but no
     * IndexedName, then opens the parental-control page.
     */
    private final HBOApiCallback newUserCallback = new HBOApiCallback() {
        @Override
        public void Callback(BaseApiResponse response) {
            // Without a user name the provider did not answer.
            if (TextUtils.isEmpty(((NewUserResponse) response).getUserName())) {
                report(0, response.getDescription());
                return;
            }
            // A first-time user sets up the parental controls before anything plays.
            resumeState = 0;
            EventBus.getDefault().post(new EnablePlayEvent());
            api.newIFrame(ConnectingAPI.ROOT_URL + Constants.PARANTALCTRL_NEWUSER, activity);
        }
    };

    /**
     * The saved end of the stored login, or null when none is stored.
     */
    public Date getSavedDate() {
        // syncData stores the value as epoch milliseconds in text. A value that is not numeric
        // makes parseLong throw NumberFormatException.
        String saved = preferences.getDecodedString("SavedDate");
        return saved == null ? null : new Date(Long.parseLong(saved));
    }

    /**
     * A stored login counts until its saved date has passed.
     */
    public boolean isLoggedIn() {
        // Both conditions count. An expired flag wins over a stored cookie, and without a stored
        // cookie the user is signed out whatever isExpired holds.
        return !isExpired && preferences.contains("AuthenticateCookie");
    }

    /**
     * Takes up a login stored by an earlier run and registers this device as the config's
     * requestor, once the config is known.
     */
    public void initSession() {
        // Only an empty in-memory token is filled, so a login already taken up in this run is not
        // overwritten by the stored one.
        if (loggedIn && TextUtils.isEmpty(loginToken)) {
            loginToken = preferences.getDecodedString("AuthenticateCookie");
            userId = preferences.getDecodedString("UserId");
        }
        // The 0 check stops a second SyncTask from starting while one runs (1) or after
        // registration (2). Without a config nothing starts, and a later call retries.
        if (hboPaseo != null && syncState == 0) {
            syncState = 1;
            new SyncTask().execute();
        }
    }

    /**
     * Runs while the SDK reports a provider login. A login past its saved date is signed out; a
     * login the app has not taken up yet (the login page has just closed) opens the content API
     * session for its user (AnalyticsTracker.login posts LoginEvent), and is stored with that user
     * once the session is open.
     */
    public void syncData() {
        // An expired login is dropped before anything else, so a stale cookie is never adopted in
        // the same call.
        if (isExpired && !TextUtils.isEmpty(loginToken)) {
            logout(activity);
            return;
        }
        // The SDK's static cookie is copied before the user lookup starts. A second syncData
        // during the lookup then sees a token and does not start another lookup.
        if (TextUtils.isEmpty(loginToken) && IFrame.iFrameCookie != null) {
            loginToken = IFrame.iFrameCookie;
            api.GetUserMVPDInfo(new HBOApiCallback() {
                @Override
                public void Callback(BaseApiResponse response) {
                    userId = ((UserMVPDInfoResponse) response).getUserId();
                    if (TextUtils.isEmpty(userId)) {
                        // No user behind the cookie: still signed out.
                        loginToken = null;
                        return;
                    }
                    // Example: a sign-in at epoch 1,000 ms saves 1,000 + 2,592,000,000 =
                    // 2,592,001,000 ms.
                    savedDate = new Date(System.currentTimeMillis() + SESSION_LENGTH);
                    isExpired = false;
                    // Requested at once, before the content session answers, so the restrictions
                    // stay in effect even if onFailure later clears the token.
                    api.getRatingRestrictions(ratingsCallback);
                    // The activity must be a BaseCastActivity, because its spiceManager is passed
                    // on; any other activity makes this cast throw.
                    AnalyticsTracker.TrackerHolder.getInstance().login(activity, ((BaseCastActivity) activity).spiceManager, new AnalyticsTracker.LoginCallback() {
                        @Override
                        public void onSuccess() {
                            // Written only on success, so a failed content session leaves no
                            // stored login for initSession to take up.
                            preferences.putEncodedString("AuthenticateCookie", loginToken);
                            preferences.putEncodedString("UserId", userId);
                            preferences.putEncodedString("SavedDate", String.valueOf(savedDate.getTime()));
                            preferences.putEncodedString("SelectedEnvironment", String.valueOf(selectedEnvironment));
                            // The lists have changed under an open detail page.
                            EventBus.getDefault().post(new DetailReloadEvent());
                        }

                        @Override
                        public void onFailure() {
                            // No content API session: still signed out, so the next syncData or login opens it.
                            loginToken = null;
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the provider whether the signed-in user may play the config's resource. The answer is
     * posted as EnablePlayEvent and IndexedName (index 0 and the message when refused). Signed
     * out, the login comes first.
     */
    public void checkAuthorisation(Activity activity) {
        // When signed out, EnablePlayEvent is still posted, so listeners waiting on the check get
        // an answer even though no check runs. resumeState is left as it was.
        if (TextUtils.isEmpty(loginToken)) {
            showLoginPrompt(activity);
            EventBus.getDefault().post(new EnablePlayEvent());
            return;
        }
        // Marks a check as pending. report or newUserCallback sets it back to 0.
        resumeState = 1;
        // The argument order matters: ResourceTask reads index 0 as the resource id and index 1 as
        // the user agent.
        new ResourceTask().execute(hboPaseo.getResourceId(), userAgent);
    }

    /**
     * True when the user restricts this type of content from a rating this one reaches. The
     * config's hbo_paseo ratings list the channel's ratings from the mildest to the strictest; a
     * rating off that list is not restricted, a restriction off it restricts the whole list.
     */
    public boolean isParentalBlocked(ContentItem.ContentType type, String legalRating) {
        List<String> ratings = hboPaseo != null ? hboPaseo.getRatings() : null;
        // Only the first restriction whose category matches the type decides the result; later
        // ones for the same type are not looked at.
        for (RatingRestrictions restriction : ratingRestrictions) {
            if (ratings != null && type.name().equalsIgnoreCase(restriction.getCategoryType())) {
                // Example: with ratings [G, PG, R] and a restriction at PG, PG (1) and R (2) are
                // blocked but G (0) is not. An unlisted rating gives -1 and is never blocked. An
                // unlisted restriction gives max(0, -1) = 0, so every listed rating is blocked.
                return ratings.indexOf(legalRating) >= Math.max(0, ratings.indexOf(restriction.getRating()));
            }
        }
        return false;
    }

    /**
     * Signed out: the provider's login page. Signed in: the provider's account settings.
     */
    public void openAccount(Context context) {
        if (TextUtils.isEmpty(loginToken)) {
            showLoginPrompt(context);
        } else {
            adminActivity.createSettingsWebView(context);
        }
    }

    /**
     * Opens the provider's login page.
     */
    public void showLoginPrompt(Context context) {
        api.createIFrame(ConnectingAPI.ROOT_URL + Constants.LOGIN_URL, context);
    }

    /**
     * Signs out here at once and posts LogoutEvent; the provider is told in the background.
     */
    public void logout(Context context) {
        // Memory is cleared first, so anything that reads loginToken right after this call sees
        // the user signed out, even before the provider answers.
        loginToken = null;
        userId = null;
        // Clearing the SDK cookie stops the next syncData from adopting the old login again.
        IFrame.iFrameCookie = null;
        ratingRestrictions = new ArrayList<RatingRestrictions>();
        // commit writes at once. "SelectedEnvironment" and "StreamId" stay stored.
        preferences.sharedPrefs.edit().remove("AuthenticateCookie").remove("UserId").remove("SavedDate").commit();
        SessionState session = SessionState.SessionHolder.getInstance();
        session.userToken = null;
        session.playbackToken = null;
        session.setWatchLater(new ArrayList<Integer>());
        session.setFavourites(new ArrayList<Integer>());
        session.setAllSections(true);
        // The provider call runs off the main thread, and LogoutEvent is posted without waiting
        // for it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This device is signed out whatever the provider answers.
                if (!api.logout()) {
                    api.setLoggedOut();
                }
                return null;
            }
        }.execute();
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * Every finished authorisation attempt except a new user's passes through here. Index 1 means
     * authorised and 0 means refused or failed; the message may be null.
     */
    private void report(int index, String message) {
        resumeState = 0;
        EventBus.getDefault().post(new EnablePlayEvent());
        EventBus.getDefault().post(new IndexedName(index, message));
    }

    /**
     * Registers this device as the config's requestor (on a background thread).
     */
    private boolean registerRequestor() {
        // Skips the SDK once this device is registered, so both tasks can call this on every run.
        if (syncState == 2) {
            return true;
        }
        // A one-element array lets the anonymous callback write a result this method can read. It
        // starts at 0.
        final int[] result = new int[1];
        try {
            api.setSDRequestor(hboPaseo.getRequestorId(), activity, hboPaseo.getLanguage(), hboPaseo.getChannelId(), new HBOApiCallback() {
                @Override
                public void Callback(BaseApiResponse response) {
                    result[0] = response.getErrorCode();
                }
            });
        } catch (Exception e) {
            // No connection: the SDK rethrows the IOException.
            e.printStackTrace();
        }
        // Any other error code, or an exception, counts as not registered. The task then sets
        // syncState back to 0 so a later call retries.
        return result[0] == Constants.HBO_RESPONSE_SUCCESS;
    }

    /**
     * Registers this device, then loads the signed-in user's rating restrictions.
     */
    public final class SyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return registerRequestor();
        }

        @Override
        protected void onPostExecute(Boolean registered) {
            // onPostExecute runs on the main thread, so syncState is updated there. A failure
            // returns it to 0, so initSession can start a new task.
            syncState = registered ? 2 : 0;
            // Restrictions belong to a signed-in user, so a signed-out run only registers the
            // device.
            if (registered && !TextUtils.isEmpty(loginToken)) {
                api.getRatingRestrictions(ratingsCallback);
            }
        }
    }

    /**
     * Authorises a resource: execute(resourceId, userAgent), once this device is registered.
     */
    public final class ResourceTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Keeps the execute arguments from the background step for onPostExecute.
         */
        private String[] resource;

        @Override
        protected Boolean doInBackground(String... params) {
            resource = params;
            return registerRequestor();
        }

        @Override
        protected void onPostExecute(Boolean registered) {
            syncState = registered ? 2 : 0;
            if (registered) {
                api.authorize(resource[0], resource[1], authorizeCallback, newUserCallback);
            } else {
                // A failed registration still ends the pending check, with index 0 and no message.
                report(0, null);
            }
        }
    }

    /**
     * Ends a stream at the provider: execute(streamId). The stored id is cleared, so a stream is
     * ended once; the detail page then redraws the watched progress.
     */
    public final class StreamIdTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... ids) {
            // Reset in the background, before the provider is told to end the stream.
            preferences.putEncodedString("StreamId", "0");
            return ids[0];
        }

        @Override
        protected void onPostExecute(Integer id) {
            // The callback posts DetailRefreshEvent whatever the response says.
            api.setEndStreamTime(new EndStreamRequest(String.valueOf(id), new HBOApiCallback() {
                @Override
                public void Callback(BaseApiResponse response) {
                    EventBus.getDefault().post(new DetailRefreshEvent());
                }
            }));
        }
    }
}
