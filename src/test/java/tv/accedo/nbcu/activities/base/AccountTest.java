/*
 * Runs the sign-in, account-settings and logout paths through the navigation drawer.
 * ProviderServer plays the browser side of the provider pages and ContentApiServer holds the
 * user's lists. openLogin and signIn move a screen through pause, stop, start and resume around
 * the login page so that it picks up the session when it returns. drawerChanges and listed record
 * the drawer rows and the content list, two cases call the SDK's JavaScript bridges through
 * reflection, and tearDown logs out after any case that left a login token.
 */
package tv.accedo.nbcu.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.accedo.nbcu.activities.base.NavigationTest.follow;
import static tv.accedo.nbcu.activities.base.NavigationTest.launch;
import static tv.accedo.nbcu.activities.base.NavigationTest.row;
import static tv.accedo.nbcu.activities.base.NavigationTest.rowText;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.talrano.adminsdk.DeviceMgmt;
import com.talrano.adminsdk.ParentControlMgmt;
import com.talrano.adminsdk.SettingsActivity;
import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.IFrame;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import contentapi.ContentApiServer;
import provider.ProviderServer;
import tv.accedo.nbcu.activities.FavouritesActivity;
import tv.accedo.nbcu.activities.HomeActivity;
import tv.accedo.nbcu.activities.WatchLaterActivity;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // Drawer rows on phones: five sections, "More info", then login/account settings and logout
    private static final int WATCH_LATER = 3, FAVOURITES = 4, ACCOUNT = 6, LOGOUT = 7;

    private final AppState appState = AnalyticsTracker.TrackerHolder.getUserSession();

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        if (appState.loginToken != null) {
            // Logs out through the activity the session last recorded, then waits for the SDK's
            // flag to drop so the next case starts unauthenticated.
            appState.logout(appState.activity);
            Harness.waitFor(() -> ConnectingAPI.isAuthenticated == 0);
        }
    }

    // An SDK screen's WebView
    static WebView page(Activity screen) {
        // Expects the content root to hold one container whose first child is the WebView; any
        // other layout throws a ClassCastException here.
        return (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    // The drawer's login row opens the provider's login page over the screen
    static IFrame openLogin(ActivityController<? extends NavigationActivity> screen) {
        // The order follows Android's lifecycle: the clicked screen pauses, the login screen is
        // built from the started intent, and then the covered screen stops.
        row(screen.get(), ACCOUNT).performClick();
        screen.pause();
        IFrame frame = follow(screen.get(), IFrame.class).get();
        screen.stop();
        return frame;
    }

    // The login page loads (the test does the browser's part), closes, and the screen comes back
    private void signIn(ActivityController<? extends NavigationActivity> screen) throws Exception {
        IFrame frame = openLogin(screen);
        // Loading the page's last URL through ProviderServer completes the login, and the login
        // screen then finishes itself.
        ProviderServer.browse(page(frame), shadowOf(page(frame)).getLastLoadedUrl());
        assertTrue(frame.isFinishing());
        // Both start and resume are needed, because openLogin left the screen stopped.
        screen.start().resume();
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().hasUserToken());
    }

    // The login page closes while the content API is down, the screen comes back signed out (restart, so that the
    // next openLogin's stop is a stop again), and the API comes back
    private void signInWhileTheContentApiIsDown(ActivityController<? extends NavigationActivity> screen) throws Exception {
        IFrame frame = openLogin(screen);
        // The API goes down after the login page opens and before it loads, so only the content
        // API's part of the sign-in fails.
        ContentApiServer.setDown(true);
        ProviderServer.browse(page(frame), shadowOf(page(frame)).getLastLoadedUrl());
        screen.restart().resume();
        // The screen ends up with no login token even though the provider login went through.
        Harness.waitFor(() -> appState.loginToken == null);
        ContentApiServer.setDown(false);
    }

    // Where the drawer's rows were inserted (+) and removed (-)
    private static StringBuilder drawerChanges(Activity screen) {
        final StringBuilder changes = new StringBuilder();
        ((RecyclerView) screen.findViewById(R.id.left_drawer)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.append('+').append(start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.append('-').append(start);
            }
        });
        return changes;
    }

    private static int listed(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.contentRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void signingInThroughTheLoginPageShowsTheAccountRowsAndLoadsFavourites() throws Exception {
        HomeActivity home = launch().get();
        row(home, FAVOURITES).performClick();
        ActivityController<FavouritesActivity> favourites = follow(home, FavouritesActivity.class);
        assertEquals("Log in", rowText(favourites.get(), ACCOUNT));
        // Signed out, the favourites list is empty and the account row offers Log in.
        assertEquals(0, listed(favourites.get()));
        StringBuilder drawer = drawerChanges(favourites.get());

        signIn(favourites);

        assertTrue(ProviderServer.isSignedIn());
        assertEquals("Account settings", rowText(favourites.get(), ACCOUNT));
        assertEquals("Log out", rowText(favourites.get(), LOGOUT));
        // Signing in inserts exactly one range, at LOGOUT, and removes none.
        assertEquals("+" + LOGOUT, drawer.toString());
        int favourite = ContentApiServer.list("provider-user-1", "favourite").size();
        // The list fills asynchronously, so the wait compares against however many favourites the
        // server holds for the account.
        Harness.waitFor(() -> listed(favourites.get()) == favourite);
    }

    @Test
    public void accountRowWhenSignedInOpensTheSettingsPage() throws Exception {
        ActivityController<HomeActivity> home = launch();
        signIn(home);

        row(home.get(), ACCOUNT).performClick();
        SettingsActivity settings = follow(home.get(), SettingsActivity.class).get();

        // browse returns the HTML the server answered; the settings page is cpanel.aspx and names
        // the signed-in account.
        String html = ProviderServer.browse(page(settings), shadowOf(page(settings)).getLastLoadedUrl());
        assertTrue(shadowOf(page(settings)).getLastLoadedUrl().endsWith("/cpanel.aspx"));
        assertTrue(html.contains("Account provider-user-1"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void theAccountPagesLoadFromTheProviderAndTakeNoPlainHttpContent() throws Exception {
        ActivityController<HomeActivity> home = launch();
        signIn(home);
        row(home.get(), ACCOUNT).performClick();
        SettingsActivity settings = follow(home.get(), SettingsActivity.class).get();
        // createDevWebView starts the devices page as an activity, which follow then builds; the
        // parental page is built directly instead.
        appState.adminActivity.createDevWebView(home.get());
        DeviceMgmt devices = follow(home.get(), DeviceMgmt.class).get();
        ParentControlMgmt parental = Robolectric.buildActivity(ParentControlMgmt.class).setup().get();

        for (WebView view : new WebView[] {page(settings), page(devices), page(parental)}) {
            // All three SDK pages refuse mixed content, so none of them loads plain-http
            // resources.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        }
        assertEquals(ConnectingAPI.ROOT_URL + "UserSettings.ashx", shadowOf(page(parental)).getLastLoadedUrl());
        ProviderServer.browse(page(parental), shadowOf(page(parental)).getLastLoadedUrl());
        // Loading the parental settings URL through the server finishes that screen.
        assertTrue(parental.isFinishing());
    }

    @Test
    public void aSettingsPageReportingAnErrorShowsTheErrorDialog() throws Exception {
        ActivityController<HomeActivity> home = launch();
        signIn(home);
        row(home.get(), ACCOUNT).performClick();
        SettingsActivity settings = follow(home.get(), SettingsActivity.class).get();

        // the page's report through the bridge, on the WebView's own thread as a WebView calls it
        Object bridge = shadowOf(page(settings)).getJavascriptInterface("SETTINGS_JS");
        // The bridge's class need not be public, so the method is made accessible before it is
        // invoked.
        Method report = bridge.getClass().getMethod("processHTML", String.class);
        report.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        // The call runs off the main thread, as a WebView makes it. failure keeps the cause of any
        // exception thrown inside processHTML, and join waits for the thread before the asserts.
        Thread webViewThread = new Thread(() -> {
            try {
                report.invoke(bridge, "<html><body><img src=\"android-weberror.png\"/></body></html>");
            } catch (Exception e) {
                failure[0] = e.getCause();
            }
        });
        webViewThread.start();
        webViewThread.join();

        assertNull(failure[0]);
        // The error image in the reported HTML leads to an alert, and its neutral button closes
        // the settings screen.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        Harness.waitFor(() -> settings.isFinishing());
    }

    @Test
    public void logoutSignsOutEverywhereAndWatchLaterShowsItsLogInPanel() throws Exception {
        ActivityController<HomeActivity> home = launch();
        signIn(home);
        row(home.get(), WATCH_LATER).performClick();
        WatchLaterActivity watchLater = follow(home.get(), WatchLaterActivity.class).get();
        Harness.waitFor(() -> listed(watchLater) > 0);
        StringBuilder drawer = drawerChanges(watchLater);

        row(watchLater, LOGOUT).performClick();

        // Logout is complete once the provider reports signed out and the SDK's flag is 0; the
        // provider's cookie is gone as well.
        Harness.waitFor(() -> !ProviderServer.isSignedIn() && ConnectingAPI.isAuthenticated == 0);
        assertNull(CookieManager.getInstance().getCookie(ConnectingAPI.ROOT_URL));
        assertEquals("Log in", rowText(watchLater, ACCOUNT));
        // Logging out removes the LOGOUT row and inserts nothing.
        assertEquals("-" + LOGOUT, drawer.toString());
        assertEquals(View.VISIBLE, watchLater.findViewById(R.id.emptyListContainer).getVisibility());
        assertEquals("Log in to see your Watch later list",
                ((TextView) watchLater.findViewById(R.id.onboardingTitle)).getText().toString());
    }

    @Test
    public void aSignInTheContentApiMissedIsOpenedByTheNextLogIn() throws Exception {
        HomeActivity home = launch().get();
        row(home, WATCH_LATER).performClick();
        ActivityController<WatchLaterActivity> watchLater = follow(home, WatchLaterActivity.class);
        signInWhileTheContentApiIsDown(watchLater);
        assertEquals("Log in", rowText(watchLater.get(), ACCOUNT));

        // A second, normal sign-in on the same screen then brings back the account rows and the
        // list.
        signIn(watchLater);

        assertEquals("Account settings", rowText(watchLater.get(), ACCOUNT));
        assertEquals("Log out", rowText(watchLater.get(), LOGOUT));
        Harness.waitFor(() -> listed(watchLater.get()) > 0);
    }

    @Test
    public void aSignInTheContentApiMissedIsOpenedByTheNextScreen() throws Exception {
        ActivityController<HomeActivity> home = launch();
        signInWhileTheContentApiIsDown(home);

        row(home.get(), WATCH_LATER).performClick();
        WatchLaterActivity watchLater = follow(home.get(), WatchLaterActivity.class).get();

        // No further login happens here: opening the new watch-later screen is enough to recover
        // the user token.
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().hasUserToken());
        assertEquals("Account settings", rowText(watchLater, ACCOUNT));
        assertEquals("Log out", rowText(watchLater, LOGOUT));
        Harness.waitFor(() -> listed(watchLater) > 0);
    }

    @Test
    public void aLoginPageReportingNoCookieLeavesTheUserSignedOut() throws Exception {
        ActivityController<HomeActivity> home = launch();
        IFrame frame = openLogin(home);

        // the page's report through the bridge, with no session cookie in the browser
        Object bridge = shadowOf(page(frame)).getJavascriptInterface("checkStatus");
        Method report = bridge.getClass().getMethod("SetAuthentication", String.class);
        report.setAccessible(true);
        // A success report while the browser holds no session cookie must neither close the login
        // page nor sign the user in.
        report.invoke(bridge, "1Success Auth");
        assertFalse(frame.isFinishing());
        // After backing out of the page and resuming home, the SDK flag is still 0, no cookie is
        // stored and there is no user token.
        frame.onBackPressed();
        home.start().resume();

        assertEquals(0, ConnectingAPI.isAuthenticated);
        assertNull(IFrame.iFrameCookie);
        assertFalse(SessionState.SessionHolder.getInstance().hasUserToken());
        assertEquals("Log in", rowText(home.get(), ACCOUNT));
    }
}
