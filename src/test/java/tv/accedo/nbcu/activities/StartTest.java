/*
 * Launches the app the way the launcher or a deep link does and follows the splash into the home
 * or detail screen. The cases cover the home rows, item taps, binding after a reload, recovery
 * from no connection and from an API error, and the splash's analytics hits. launch runs the
 * splash and polls until it starts another screen, and home builds that screen and waits for its
 * sections, so most cases chain the two. homeTexts, texts and click walk the view tree to read or
 * press text, while two cases call SplashAuthoriseListener directly with authorise replies built
 * in the test.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.nbcuni.ucplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.accedo.nbcu.adapters.HomeSectionAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.HomeSection;
import tv.accedo.nbcu.models.assets.Splash;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @Test
    public void launchShowsHomeWithTheCatalogueSections() {
        // The found texts serve as the failure message; the list may hold more, and only these
        // must be among them.
        HomeActivity home = home(launch(null));
        List<String> texts = homeTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Featured", "Latest catch-up", "Tonight",
                "New episodes every Monday", "Two cooks, one kitchen", "Extras", "All shows", "All movies", "Catch-up", "Watch later")));
    }

    @Test
    public void deepLinkOpensThatDetail() {
        Intent detail = launch("ucplay://open/details/id/121/title/Return/");
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(121, detail.getIntExtra("itemId", 0));
        SeriesDetailActivity activity = Robolectric.buildActivity(SeriesDetailActivity.class, detail).setup().get();
        // The episode title can sit anywhere in the window, so the whole decor view is searched
        // until the title appears.
        Harness.waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Episode 1: Return"));
    }

    // Authorise replies the stand-in does not give, handed to the splash's listener
    @Test
    public void anAuthoriseReplyWithoutConfigStillLeavesTheSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.startTime = System.currentTimeMillis() - 4000; // its 4 s are over
        // The parsed reply carries only an access token, so the listener receives no config block
        // and must still start home.
        new SplashAuthoriseListener(splash).onRequestSuccess(JacksonFactory.getDefaultInstance().fromString("{\"access-token\":\"at-0\"}", AuthoriseResponse.class));
        // Idling runs whatever the listener queued on the main looper before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSplashAdTheServerTurnedOffIsForgotten() throws Exception {
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Saves a splash ad as if an earlier launch had stored one; commit writes it
        // synchronously, so the splash already sees it.
        prefs.sharedPrefs.edit().putString("dfp_tag", "{\"enabled\":true,\"type\":\"DFP\",\"tag\":\"/6499/ucplay/splash\"}").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AuthoriseResponse reply = Harness.authorise();
        // The reply's splash block is set to enabled false before the listener sees it; the
        // listener must then remove the saved tag and create no interstitial ad.
        reply.getConfig().setSplash(JacksonFactory.getDefaultInstance().fromString("{\"enabled\":false}", Splash.class));
        new SplashAuthoriseListener(splash).onRequestSuccess(reply);
        assertFalse(prefs.sharedPrefs.contains("dfp_tag"));
        assertNull(splash.interstitialAd);
    }

    @Test
    public void tapOnAHomeItemOpensItsDetail() {
        HomeActivity home = home(launch(null));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Row 0 is the featured section, and its header item opens the series detail for item 120.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.headerItem).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(120, detail.getIntExtra("itemId", 0));
    }

    // A page whose featured section has one item and whose highlight has no details, then one whose
    // featured section has three again: every row binds and the featured row shows all three
    @Test
    public void aReloadedPageBindsOnTheRowsOfTheLastOne() {
        HomeActivity home = home(launch(null));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        HomeSectionAdapter adapter = (HomeSectionAdapter) list.getAdapter();
        HomeSection featured = adapter.sections.get(0);
        ArrayList<ContentItem> three = featured.getItems();
        // subList is a view onto three, and copying it keeps three whole for the restore below.
        featured.setItems(new ArrayList<>(three.subList(0, 1)));
        for (HomeSection section : adapter.sections) {
            // Only the first item of each schedule-highlights section loses its details.
            if (section.getType() == HomeSection.HomeSectionType.ScheduleHighlights) section.getItems().get(0).setDetails(null);
        }
        adapter.notifyDataSetChanged();
        // homeTexts binds every row, so this passes only if a one-item featured section and
        // highlights without details both bind.
        assertTrue(homeTexts(home).contains("Tonight"));

        featured.setItems(three);
        adapter.notifyDataSetChanged();
        list.scrollToPosition(0);
        // Idling after the scroll lets the layout pass rebind row 0 with the restored three items
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).containsAll(List.of("Kitchen Rivals", "The Long Road")));
    }

    @Test
    public void noConnectionRetryLoadsHomeOnceTheApiAnswers() {
        Intent intent = launch(null);
        // Going offline only after launch lets the splash finish online; home is then built with
        // no connection.
        Harness.offline(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The connection comes back before Retry is pressed, so the retried load succeeds and the
        // home rows appear.
        Harness.offline(false);
        click(dialog, "Retry");
        assertTrue(homeTexts(home).contains("Latest catch-up"));
    }

    @Test
    public void apiErrorShowsThePanelWhoseButtonLeadsHome() {
        // A country code the server does not know makes the home load fail and the error panel
        // show.
        new Preferences(RuntimeEnvironment.getApplication()).putString("countryCode", "XX");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch(null)).setup();
        View screen = controller.get().getWindow().getDecorView();
        Harness.waitFor(() -> texts(screen).containsAll(List.of("Something went wrong", "Go to Home")));
        AppConfig.Localizer.getInstance().countryCode = "MX"; // the country the server knows again
        HomeActivity withPanel = controller.get();
        click(screen, "Go to Home");
        // Go to Home recreates the screen, so the wait ends when the controller holds a new
        // activity instance.
        Harness.waitFor(() -> controller.get() != withPanel);
        assertTrue(homeTexts(controller.get()).contains("Latest catch-up"));
    }

    @Test
    public void splashScreenViewReachesAdobeWithTheAppContextData() {
        // With debug logging on, the library writes each queued request to the log that splashHit
        // searches; it is switched off again after the wait.
        Config.setDebugLogging(true);
        launch(null);
        Harness.waitFor(() -> splashHit() != null);
        Config.setDebugLogging(false);
        assertTrue(AdobeAnalytics.configLoaded);
        String hit = splashHit();
        // Each parameter is matched together with its surrounding "&", so a longer name or value
        // that shares the prefix cannot match.
        assertTrue(hit, hit.contains("&prop3=Splash&") && hit.contains("&eVar1=Splash&")
                && hit.contains("&prop7=UCPlay&") && hit.contains("&eVar16=Mobile&"));
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).hits;
        // "&cd" is the screen-name field of the Google Analytics hits.
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> "Splash".equals(h.get("&cd"))));
    }

    /** The request Adobe's library builds for the splash's screen view (its debug log). */
    private static String splashHit() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the queued-request line for the Splash page counts, so the result stays null
            // until that line is logged.
            if (item.msg.startsWith("ADBMobile Debug : Analytics - Request Queued (") && item.msg.contains("&pageName=Splash&")) return item.msg;
        }
        return null;
    }

    /** Launches the app as the launcher does and returns the intent the splash starts. */
    private static Intent launch(String deeplink) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        if (deeplink != null) intent.putExtra("deeplink", deeplink);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Up to 300 polls, each moving the looper 100 ms forward and sleeping 10 ms of real time
        // for background threads; that allows about 30 s of looper time before giving up.
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The intent returned is removed from the record, so later checks on the splash will
            // not see it again.
            if (next != null) return next;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        throw new AssertionError("the splash opened nothing");
    }

    private static HomeActivity home(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Harness.waitFor(() -> ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1);
        return home;
    }

    /** The texts of every row of the home list, scrolled into view one by one. */
    private static List<String> homeTexts(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The list has to be shown as well as filled, otherwise rows would be read while it is
        // hidden.
        Harness.waitFor(() -> list.getAdapter().getItemCount() > 1 && list.isShown());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only creates holders for rows in view, so
            // findViewHolderForAdapterPosition needs the scroll and the idle first.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            texts.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible is skipped along with all its children, so text under a gone
        // panel is never collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out and the rest are trimmed, so callers can compare against plain
        // strings.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString().trim());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static void click(View view, String text) {
        // Clicks every TextView whose text equals the given one; return only ends this branch, so
        // matches elsewhere are clicked too, and finding no match does nothing.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so the helpers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
