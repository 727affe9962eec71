/*
 * Opens the series and episode detail screen the way a deep link through the splash does, then
 * checks what the screen shows and what its watch-later and favourite buttons change. Those
 * changes are the button labels, the lists the content API server holds for USER, the session
 * flags, the toasts and the analytics events. open stores the screen's controller in detail, and
 * both signIn and tearDown need it, so every case must call open first. Cases that sign in go
 * through the provider login page and resume the screen afterwards, and tearDown logs out again so
 * the next case starts signed out.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nbcuni.ucplay.R;
import com.talrano.hbosdk.IFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import contentapi.ContentApiServer;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailTest {

    /**
     * The account whose lists the content API keeps; before any change its watch-later list is
     * 111, 112, 401 and its favourites are 100, 402, as the assertions show.
     */
    private static final String USER = "provider-user-1";
    private ActivityController<SeriesDetailActivity> detail;

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        AppState session = AnalyticsTracker.TrackerHolder.getUserSession();
        // Only a case that signed in needs a logout, and detail.get() supplies the activity it
        // runs on.
        if (session.loginToken != null) session.logout(detail.get());
    }

    // The detail as the app opens it: the splash's deep link goes through BaseCastActivity.openDetail
    private SeriesDetailActivity open(int itemId) {
        // The splash gets the link as an extra; the title segment is always T and only the id
        // varies.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("deeplink", "/details/id/" + itemId + "/title/T/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Harness.waitFor(() -> {
            // Each poll moves the main looper a whole second forward, so the splash's delayed
            // steps run out without waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // The detail is built from the exact intent the splash started, so it receives the extras
        // openDetail put there.
        detail = Robolectric.buildActivity(SeriesDetailActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        SeriesDetailActivity activity = detail.get();
        // Once the loading indicator is gone the item has been bound; reading views before that
        // would see empty text.
        Harness.waitFor(() -> activity.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        return activity;
    }

    // Sign in on the provider's login page (as the account button opens it), back on the detail
    private void signIn() throws Exception {
        // Opens the login page as the account button does and lets Harness complete the login. It
        // then pauses and resumes the detail so the screen comes back, and waits until the session
        // holds a user token.
        AnalyticsTracker.TrackerHolder.getUserSession().openAccount(detail.get());
        Harness.logIn(detail.get());
        detail.pause().resume();
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().hasUserToken());
    }

    private static String text(SeriesDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return AppConfig.Localizer.getInstance().getString(id);
    }

    private static List<Map<String, String>> gaHits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).hits;
    }

    private static boolean gaEvent(String action, String label) {
        // "&ea" and "&el" are the hit's event action and event label fields; a hit matching both
        // counts, whatever its category.
        for (Map<String, String> hit : gaHits())
            if (action.equals(hit.get("&ea")) && label.equals(hit.get("&el"))) return true;
        return false;
    }

    @Test
    public void episodeShowsItsTitleEpisodeTitleAndDescription() {
        SeriesDetailActivity activity = open(112);

        assertEquals("Harbour Lights", text(activity, R.id.seriesTitle));
        assertEquals("Episode 2: Storm Warning", text(activity, R.id.episodeTitle));
        assertTrue(text(activity, R.id.episodeDescription).startsWith("A coastal town, a lighthouse keeper"));
        assertEquals("B - Teens", text(activity, R.id.episodeParentalText));
    }

    @Test
    public void tappingAnEpisodeRowShowsThatEpisode() {
        SeriesDetailActivity activity = open(112);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Scrolling and then idling lets the list lay out position 2;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(2); // the header, then the episodes 112 and 113
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Episode 3: Low Tide", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());

        row.performClick();
        // The title view is null-checked on each poll before its text is read, because text()
        // would throw otherwise.
        Harness.waitFor(() -> activity.findViewById(R.id.episodeTitle) != null
                && text(activity, R.id.episodeTitle).equals("Episode 3: Low Tide"));
    }

    @Test
    public void watchLaterAddsThenRemovesTheItem() throws Exception {
        SeriesDetailActivity activity = open(113);
        signIn();
        View button = activity.findViewById(R.id.episodeWatchLater);

        button.performClick();
        // The click sets the adding label at once, before the request finishes; the remove label
        // appears only after the server has stored the item, with 113 appended at the end.
        assertEquals(string(R.string.button_watch_later_adding), text(activity, R.id.episodeWatchLaterText));
        Harness.waitFor(() -> text(activity, R.id.episodeWatchLaterText).equals(string(R.string.button_watch_later_remove)));
        assertEquals(Arrays.asList(111, 112, 401, 113), ContentApiServer.list(USER, "watch_later"));
        assertEquals(string(R.string.alert_message_watch_later_added), ShadowToast.getTextOfLatestToast());
        assertTrue(SessionState.SessionHolder.getInstance().isWatchLater(113));
        // The analytics event is labelled with the item id as a string.
        assertTrue(gaEvent("Add to Watchlist", "113"));

        button.performClick();
        // Removing mirrors adding: the removing label shows at once, then the plain label returns
        // once 113 is gone and the session no longer marks it.
        assertEquals(string(R.string.button_watch_later_removing), text(activity, R.id.episodeWatchLaterText));
        Harness.waitFor(() -> text(activity, R.id.episodeWatchLaterText).equals(string(R.string.button_watch_later)));
        assertEquals(Arrays.asList(111, 112, 401), ContentApiServer.list(USER, "watch_later"));
        assertFalse(SessionState.SessionHolder.getInstance().isWatchLater(113));
    }

    // A season is favourited as its show, the id the favourites list keeps it under
    @Test
    public void favouriteAddsThenRemovesTheShow() throws Exception {
        SeriesDetailActivity activity = open(210);
        signIn();
        View button = activity.findViewById(R.id.episodeFavouriteShow);

        button.performClick();
        assertEquals(string(R.string.button_favourite_adding), text(activity, R.id.episodeFavouriteShowText));
        Harness.waitFor(() -> text(activity, R.id.episodeFavouriteShowText).equals(string(R.string.button_favourite_remove)));
        // Season 210 is stored as show 200, both on the server and in the session.
        assertEquals(Arrays.asList(100, 402, 200), ContentApiServer.list(USER, "favourite"));
        assertEquals(string(R.string.alert_message_favourites_added), ShadowToast.getTextOfLatestToast());
        assertTrue(SessionState.SessionHolder.getInstance().isFavourite(200));
        assertTrue(SessionState.SessionHolder.getInstance().favouritesChanged); // FavouritesFragment reloads in full

        button.performClick();
        Harness.waitFor(() -> text(activity, R.id.episodeFavouriteShowText).equals(string(R.string.button_favourite_show)));
        assertEquals(Arrays.asList(100, 402), ContentApiServer.list(USER, "favourite"));
        // Only the removal event is checked here; its label is the show id, not the season id.
        assertTrue(gaEvent("Remove from Favourites", "200"));
    }

    @Test
    public void signedOutTheButtonsOpenTheLoginPromptAndSendNothing() {
        SeriesDetailActivity activity = open(113);
        // This is the hit count before the clicks; signed-out clicks must not add to it.
        int hits = gaHits().size();

        for (int id : new int[]{R.id.episodeWatchLater, R.id.episodeFavouriteShow}) {
            activity.findViewById(id).performClick();
            // getNextStartedActivity removes each start it returns, so each button is shown to
            // open the login screen on its own.
            assertEquals(IFrame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Running all queued main-thread work before the checks means a delayed request or label
        // change would already have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.button_watch_later), text(activity, R.id.episodeWatchLaterText));
        assertEquals(Arrays.asList(111, 112, 401), ContentApiServer.list(USER, "watch_later"));
        assertEquals(Arrays.asList(100, 402), ContentApiServer.list(USER, "favourite"));
        assertEquals(hits, gaHits().size());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void unavailableItemShowsThePanelAndNoPlay() {
        // The sw600dp-land qualifiers select the tablet landscape layout; item 403 shows its title
        // with the not-available panel, and Play has no listener, so a click starts nothing.
        SeriesDetailActivity activity = open(403);

        assertEquals("Paper Planes", text(activity, R.id.seriesTitle));
        assertEquals(string(R.string.onboarding_not_available_title), text(activity, R.id.onboardingTitle));
        View play = activity.findViewById(R.id.episodePlay);
        assertFalse(play.hasOnClickListeners());
        play.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
