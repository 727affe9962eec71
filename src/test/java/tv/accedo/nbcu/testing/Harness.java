/*
 * Holds the static helpers every Robolectric test shares: server start-up, robospice binding, an
 * authorised session, login through the provider's page, waiting and going offline. Its state
 * outlives a single test: the servers, the service binding on the application, the NetworkInfo
 * saved by offline, and the token and config that authorise writes into static singletons. Tests
 * call setUp first in each @Before, because spiceManager and authorise need its binding. authorise
 * itself waits through waitFor, the same loop tests use for their own asynchronous steps.
 */
package tv.accedo.nbcu.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nbcuni.ucplay.R;

import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.talrano.hbosdk.IFrame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import contentapi.ContentApiServer;
import provider.ProviderServer;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker;

/**
 * Shared harness of the Robolectric tests.
 * <ul>
 * <li>{@link #setUp()}: call from @Before. Starts the stand-in servers once per JVM (content API on
 * 127.0.0.1:8787, the provider service on 127.0.0.1:8788), resets their state, and
 * registers robospice's Jackson2GoogleHttpClientSpiceService so a SpiceManager (the activities' own
 * or {@link #spiceManager()}) binds to it under Robolectric.</li>
 * <li>{@link #waitFor(BooleanSupplier)} / {@link #waitFor(BooleanSupplier, long)}: idles the main
 * looper until the condition holds (requests run on robospice's threads; their callbacks on the main
 * looper); fails after the timeout (10 s by default). Delayed main-looper tasks are not run: advance
 * the clock (ShadowLooper.idleFor) for those.</li>
 * <li>{@link #offline(boolean)}: no network for robospice (NoNetworkException) and the content API
 * down; false brings both back.</li>
 * <li>{@link #spiceManager()}: a started SpiceManager on the application, for tests without an
 * activity (call shouldStop() at the end).</li>
 * <li>{@link #authorise()}: the content API's access token and config, as the splash gets them; gives the reply.</li>
 * <li>{@link #logIn(Activity)}: the browser's part of the provider's login page (IFrame) that the
 * given screen has just started; the screen then resumes as the login page closes.</li>
 * </ul>
 * The servers' own test API: contentapi.ContentApiServer (playEvents, list, setDown, reset),
 * provider.ProviderServer (setPin, refuse, isSignedIn, browse: the browser's part for a WebView).
 */
public final class Harness {

    /**
     * The connection saved by the first offline(true) and never cleared; offline(false) puts it
     * back as the active network.
     */
    private static NetworkInfo network;

    private Harness() {
    }

    public static void setUp() {
        ContentApiServer.start();
        // Runs on every setUp, so each test starts from the content API's reset state.
        ContentApiServer.reset();
        ProviderServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the service and runs its onCreate. Every bindService for this
        // component then receives the binder from its onBind, so SpiceManager.start connects
        // without a real service.
        Jackson2GoogleHttpClientSpiceService service = Robolectric.setupService(Jackson2GoogleHttpClientSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Jackson2GoogleHttpClientSpiceService.class),
                service.onBind(new Intent(app, Jackson2GoogleHttpClientSpiceService.class)));
    }

    public static SpiceManager spiceManager() {
        SpiceManager manager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
        // Binds to the service registered in setUp; the caller owns the manager and must call
        // shouldStop.
        manager.start(RuntimeEnvironment.getApplication());
        return manager;
    }

    public static AuthoriseResponse authorise() {
        // Sets the base URL itself, because a test may have changed the static value
        // (APIRequestTest blanks it).
        APIConstants.URL_BASE = RuntimeEnvironment.getApplication().getString(R.string.api_url_prod);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("api-key", "YOUR_API_KEY");
        params.put("device-id", "test-device");
        params.put("device-type", "phone");
        params.put("channel-name", "ucplay");
        final AuthoriseResponse[] reply = new AuthoriseResponse[1];
        SpiceManager spice = spiceManager();
        spice.execute(new APIRequest<AuthoriseResponse>(AuthoriseResponse.class, "authorise", params),
                new RequestListener<AuthoriseResponse>() {
                    // Failures are ignored, so reply stays null and waitFor throws its
                    // AssertionError after 10 s. A refused authorise therefore shows up as a
                    // timeout, not as the SpiceException.
                    @Override
                    public void onRequestFailure(SpiceException e) {
                    }

                    @Override
                    public void onRequestSuccess(AuthoriseResponse response) {
                        reply[0] = response;
                    }
                });
        waitFor(() -> reply[0] != null);
        spice.shouldStop();
        // Applies the reply to the app's singletons before returning it: the token that later
        // requests send, and the config for AppConfig.Localizer.
        AnalyticsTracker.TrackerHolder.getInstance().token = reply[0].getAccessToken();
        AppConfig.Localizer.getInstance().applyConfig(reply[0].getConfig());
        return reply[0];
    }

    public static void logIn(Activity opener) throws Exception {
        // Takes an intent the opener started off the shadow's queue and runs an IFrame with it
        // through create, start and resume.
        IFrame frame = Robolectric.buildActivity(IFrame.class, shadowOf(opener).getNextStartedActivity()).setup().get();
        // Assumes the WebView is the first child of the first view in the content frame; with any
        // other IFrame layout these casts throw.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) frame.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Starts browsing from the URL the IFrame asked its WebView to load.
        ProviderServer.browse(page, shadowOf(page).getLastLoadedUrl());
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Each pass runs the main-looper tasks that are already due, tests the condition, then
        // checks the deadline, then sleeps 10 ms so robospice's threads can post more work.
        // Because the condition is tested first, a condition met on the last pass still succeeds.
        // With the default 10000 ms, a request that never answers fails after a little over 10 s.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void offline(boolean offline) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the real connection only once. If offline(true) is called twice, the second call
        // sees network already set and keeps the first saved NetworkInfo, instead of overwriting
        // it with the null that the first call made active.
        if (offline && network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(offline ? null : network);
        ContentApiServer.setDown(offline);
    }
}
