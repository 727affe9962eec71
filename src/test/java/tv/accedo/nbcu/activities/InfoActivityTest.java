/*
 * Tests the info screen, by default in a landscape tablet configuration, with the app authorised
 * before each test. Tests build InfoActivity, click its entries and use Harness.waitFor for text,
 * started intents or visibility changes that arrive later. One test switches to portrait and opens
 * the screen with title and url extras, as a phone's drawer row does. The logout test signs in
 * through the provider login from the profile button, pauses and resumes the activity, and then
 * checks that logout clears the token.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class InfoActivityTest {

    @Before
    public void setUp() {
        Harness.setUp();
        Harness.authorise();
    }

    private static String text(InfoActivity activity, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutPageShowsFirstAndHelpReplacesIt() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // About is the page shown by default; its text loads later, which is why the test waits.
        Harness.waitFor(() -> text(activity, R.id.contentTitle).equals("About UCPlay"));
        // trim drops whitespace around the loaded body.
        assertEquals("UCPlay brings the channel's series and movies to your phone and tablet.", text(activity, R.id.contentText).trim());

        // Help replaces the page in the same title and text views.
        activity.findViewById(R.id.info_help).performClick();
        Harness.waitFor(() -> text(activity, R.id.contentTitle).equals("Help"));
        assertEquals("Sign in with your TV provider account to keep watch-later and favourite lists.", text(activity, R.id.contentText).trim());
    }

    @Test
    public void aPageWithoutContentOpensItsUriInAViewer() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        activity.findViewById(R.id.info_terms).performClick();
        // peek leaves the intent queued so getNextStartedActivity can still take it.
        Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1:8787/pages/terms", viewer.getDataString());
    }

    @Test
    public void contactOpensAnEmailWithTheAppInTheSubject() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        activity.findViewById(R.id.info_contact).performClick();

        // No wait is needed because the click starts the chooser at once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("contact@ucplay.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is built from app_name, so it follows the app's localized name.
        assertEquals(activity.getString(R.string.app_name) + " contact", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    @Config(qualifiers = "port")
    public void apiErrorShowsTheErrorPanel() {
        // Set before the activity is built so that the screen's first request already uses this
        // token.
        AnalyticsTracker.TrackerHolder.getInstance().token = "expired";
        // the drawer's info row on a phone
        Intent row = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("title", "Help").putExtra("url", "help");
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, row).setup().get();

        // The error panel's title view is absent until the panel is shown, so its presence is the
        // signal.
        Harness.waitFor(() -> activity.findViewById(R.id.onboardingTitle) != null);
        assertEquals(activity.getString(R.string.onboarding_api_error_title), text(activity, R.id.onboardingTitle));
    }

    @Test
    public void logoutButtonClearsTheUserToken() throws Exception {
        ActivityController<InfoActivity> info = Robolectric.buildActivity(InfoActivity.class).setup();
        View logout = info.get().findViewById(R.id.logoutButton);
        // Hidden while no user is signed in.
        assertEquals(View.GONE, logout.getVisibility());

        // the provider's login page, as the profile tab opens it
        info.get().findViewById(R.id.btn_profile).performClick();
        // Completes the provider login that the profile button opened.
        Harness.logIn(info.get());
        // Returns to the screen as it would after the login activity closes; only then does the
        // button show.
        info.pause().resume();
        Harness.waitFor(() -> logout.getVisibility() == View.VISIBLE);
        assertTrue(SessionState.SessionHolder.getInstance().hasUserToken());

        logout.performClick();

        // Logout takes effect at once: token and button change without a wait.
        assertFalse(SessionState.SessionHolder.getInstance().hasUserToken());
        assertEquals(View.GONE, logout.getVisibility());
    }
}
