/*
 * Checks the user session's parental block after a full sign-in through the provider's login page.
 * setUp authorises, builds a Host screen for the session to act on and subscribes this test to the
 * default EventBus, where onEvent records each LoginEvent. signIn treats the first LoginEvent as
 * the end of login. tearDown logs out only when a login token is set, so the next test starts
 * signed out.
 */
package tv.accedo.nbcu.tracking;

import static org.junit.Assert.assertFalse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.types.LoginEvent;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /** A screen of the app, for the session to work on. */
    public static class Host extends BaseCastActivity {
    }

    private final List<Object> events = new ArrayList<Object>();
    private AppState appState;
    private ActivityController<Host> host;

    /**
     * Public and named onEvent because greenrobot's EventBus finds subscriber methods by that name
     * when register(this) runs.
     */
    public void onEvent(LoginEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        Harness.setUp();
        Harness.authorise();
        appState = AnalyticsTracker.TrackerHolder.getUserSession();
        host = Robolectric.buildActivity(Host.class).setup();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (appState.loginToken != null) {
            appState.logout(host.get());
        }
        host.pause().stop().destroy();
    }

    // The provider's login page as the profile button opens it, then back on the screen
    private void signIn() throws Exception {
        appState.openAccount(host.get());
        Harness.logIn(host.get());
        // Pauses and resumes the screen, as happens when the login page closes, before waiting for
        // the LoginEvent.
        host.pause().resume();
        Harness.waitFor(() -> events.size() > 0);
    }

    @Test
    public void parentalBlockStartsAtTheUsersRestrictedRating() throws Exception {
        signIn();

        // the provider stand-in restricts movies from the catalogue's C
        Harness.waitFor(() -> appState.isParentalBlocked(ContentItem.ContentType.Movie, "C"));
        // Checked only after the wait above saw C blocked, so B15 is tested against the same
        // loaded restriction.
        assertFalse(appState.isParentalBlocked(ContentItem.ContentType.Movie, "B15"));
    }
}
