/*
 * Drives the app's navigation end to end under Robolectric. launch() runs the splash until it
 * starts Home, and follow() turns each started intent into the next built activity, asserting its
 * class on the way. Phone tests click drawer rows and tablet tests (sw600dp-land) click the tab
 * buttons; both check which screen finishes and where Back leads. The country selector tests open
 * the dialog through pick(), then compare the saved preferences, the shared AppConfig singleton
 * and the titles Home lists through homeTitles(). Harness.setUp() runs before each test and
 * tearDown() restores the shared config afterwards, and the tests rely on that pairing to stay
 * independent of each other.
 */
package tv.accedo.nbcu.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import tv.accedo.nbcu.activities.BrowseActivity;
import tv.accedo.nbcu.activities.HomeActivity;
import tv.accedo.nbcu.activities.SplashActivity;
import tv.accedo.nbcu.adapters.HomeSectionAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.fragments.CountrySelectorDialogFragment;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.HomeSection;
import tv.accedo.nbcu.testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        // the config's country and zone, no reload pending, for the tests that follow
        AppConfig config = AppConfig.Localizer.getInstance();
        // The singleton outlives each test, so a test that switches to Argentina would otherwise
        // leave the next test starting there; these values match what
        // cancellingTheSelectorChangesNothing expects to find untouched.
        config.countryCode = "MX";
        config.timeZone = TimeZone.getTimeZone("America/Mexico_City");
        // The cancel test asserts isFeatureOn("home") is false, which holds only if no earlier
        // test left that flag set.
        config.clearFeature("home");
        config.clearFeature("schedule");
    }

    // The launcher path: the splash authorises against the stand-in, then opens Home
    static ActivityController<HomeActivity> launch() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls for up to 20000 ms, advancing the main looper 500 ms per round so the splash's
        // delayed work runs; peek rather than get leaves the intent queued for follow() to
        // consume.
        Harness.waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, 20000);
        return follow(splash, HomeActivity.class);
    }

    // The screen the activity has just started
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once; with nothing queued the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the same intent lets the new screen read the extras its caller set.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    // A drawer row, scrolled into view (phones)
    static View row(Activity screen, int position) {
        RecyclerView drawer = (RecyclerView) screen.findViewById(R.id.left_drawer);
        // The RecyclerView binds only the rows in view, so without scrolling and idling,
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        drawer.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(Activity screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.itemName)).getText().toString();
    }

    @Test
    public void drawerRowOpensItsSectionAndBackReturnsToTheOneBefore() {
        HomeActivity home = launch().get();
        // Position 1 is checked by its label first, so a reordered drawer fails here rather than
        // opening the wrong screen.
        assertEquals("Catch-up", rowText(home, 1));

        row(home, 1).performClick();
        BrowseActivity browse = follow(home, BrowseActivity.class).get();
        // The drawer path finishes the screen it leaves, unlike the tablet tabs in the next test.
        assertTrue(home.isFinishing());

        // Back from Browse starts Home again as a new activity and finishes Browse, rather than
        // only popping the stack.
        browse.onBackPressed();
        follow(browse, HomeActivity.class);
        assertTrue(browse.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabOpensItsSectionMarkedAndBackReturnsToTheOneBefore() {
        HomeActivity home = launch().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_home_selected).getVisibility());
        // A positive height shows the content frame was laid out at the tablet size.
        assertTrue(home.findViewById(R.id.frame).getHeight() > 0);

        home.findViewById(R.id.btn_catalog).performClick();
        // Tabs reorder an existing instance to the front instead of finishing the current one,
        // which is why Home is not finishing below.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(home).peekNextStartedActivity().getFlags());
        BrowseActivity browse = follow(home, BrowseActivity.class).get();
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.btn_catalog_selected).getVisibility());
        assertEquals(View.GONE, browse.findViewById(R.id.btn_home_selected).getVisibility());

        browse.onBackPressed();
        follow(browse, HomeActivity.class);
    }

    // The titles Home shows, once its page has loaded
    static String homeTitles(HomeActivity home) {
        // Titles are read only after the progress indicator is gone, so the comparison uses the
        // loaded page.
        Harness.waitFor(() -> home.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        StringBuilder titles = new StringBuilder();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Each title is followed by '|', so two items A and B give "A|B|", and contains() can test
        // for one title across all sections.
        for (HomeSection section : ((HomeSectionAdapter) list.getAdapter()).sections) {
            for (ContentItem item : section.getItems()) titles.append(item.getTitle()).append('|');
        }
        return titles.toString();
    }

    // The selector as the drawer's country row opens it, with a country and a zone picked
    static AlertDialog pick(HomeActivity home, int country, int zone) {
        home.findViewById(R.id.countrySelector).performClick();
        // Idling lets the fragment transaction commit, so the dialog can be found by its
        // "countries" tag.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((CountrySelectorDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("countries")).getDialog();
        ((Spinner) dialog.findViewById(R.id.countrySpinner)).setSelection(country);
        ((Spinner) dialog.findViewById(R.id.timezoneSpinner)).setSelection(zone);
        return dialog;
    }

    @Test
    public void anotherCountryAndTimezoneAreSavedAndHomeReloadsWithThem() {
        HomeActivity home = launch().get();
        assertTrue(homeTitles(home).contains("Night Patrol")); // Mexico and Colombia only

        // Index 2 in both spinners is the Argentina entry and its Buenos Aires zone, as the
        // assertions below confirm.
        pick(home, 2, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Preferences prefs = new Preferences(home);
        assertEquals("AR", prefs.getString("countryCode", null));
        assertEquals("America/Argentina/Buenos_Aires", prefs.getString("timeZoneString", null));
        assertEquals("America/Argentina/Buenos_Aires", AppConfig.Localizer.getInstance().timeZone.getID());
        assertEquals("Argentina", ((TextView) home.findViewById(R.id.selectedCountry)).getText().toString());
        // The reloaded page drops the title that was present before the change.
        assertFalse(homeTitles(home).contains("Night Patrol"));
    }

    @Test
    public void cancellingTheSelectorChangesNothing() {
        HomeActivity home = launch().get();
        String titles = homeTitles(home);

        pick(home, 2, 2).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Cancel must not write the country preference at all, not merely leave it unchanged.
        assertFalse(new Preferences(home).contains("countryCode"));
        assertEquals("MX", AppConfig.Localizer.getInstance().countryCode);
        assertEquals("Mexico", ((TextView) home.findViewById(R.id.selectedCountry)).getText().toString());
        assertFalse(AppConfig.Localizer.getInstance().isFeatureOn("home"));
        // The same titles in the same order show that no reload took place.
        assertEquals(titles, homeTitles(home));
    }
}
