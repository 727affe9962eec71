/*
 * Drives playback from the series detail screen through sign-in, the rating PIN, a refusal and
 * Cast hand-off, with ContentApiServer and ProviderServer as the backends. signedInDetail runs the
 * splash until authorise data is saved, opens the detail, drops any leftover login and signs in
 * through the play button until a playback token exists. play then clicks again and returns the
 * intent that was started. tearDown undoes the process-wide state the tests change: time zone,
 * Adobe debug logging, the cast device and the provider session. Main-looper time only moves
 * through idle, so saved positions follow from the seconds idled.
 */
package tv.accedo.nbcu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.nbcuni.ucplay.R;

import org.junit.After;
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
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import contentapi.ContentApiServer;
import provider.ProviderServer;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.player.core.MediaSource;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;

/** Play and Cast: from the detail's play button, signed in through the provider's login page. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Used to build intents and Preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by signedInDetail; it stays null in tests that skip it, so tearDown logs out only when a
     * detail exists.
     */
    private ActivityController<SeriesDetailActivity> detail;

    @Before
    public void setUp() {
        Harness.setUp();
    }

    // Signed out again while the provider still knows the session; no device left casting
    @After
    public void tearDown() {
        // null restores the JVM's own default zone.
        TimeZone.setDefault(null);
        Config.setDebugLogging(false);
        VideoCastManager.getInstance().onDeviceUnselected();
        if (detail != null) AnalyticsTracker.TrackerHolder.getUserSession().logout(detail.get());
        // Waits until the server itself reports the session over, so the next test starts signed
        // out.
        Harness.waitFor(() -> !ProviderServer.isSignedIn());
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock and runs the tasks that fall due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The app's start (the splash's authorise), the item's detail, and the sign-in the play button
    // offers when signed out: the provider's login page, then back on the detail
    private void signedInDetail(int itemId) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is idled before and after its authorise data is saved so that it starts its
        // next screen.
        idle(3);
        Harness.waitFor(() -> new Preferences(app).contains("authoriseData"));
        idle(5);
        // That started screen is discarded so it cannot be mistaken for one the detail starts.
        shadowOf(splash).clearNextStartedActivities();
        detail = Robolectric.buildActivity(SeriesDetailActivity.class,
                new Intent(app, SeriesDetailActivity.class).putExtra("itemId", itemId).putExtra("title", "T")).setup();
        AppState session = AnalyticsTracker.TrackerHolder.getUserSession();
        // A login token from earlier is dropped so that the play button leads to the login page.
        if (session.loginToken != null) session.logout(detail.get());
        Harness.waitFor(() -> detail.get().findViewById(R.id.episodePlay) != null);
        // Signed out, this click opens the provider login rather than playing.
        detail.get().findViewById(R.id.episodePlay).performClick();
        Harness.logIn(detail.get());
        // Pause and resume bring the detail back as after the login screen closes; the playback
        // token follows.
        detail.pause().resume();
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().playbackToken != null);
    }

    // Play, and the screen the app opens once the checks pass
    private Intent play() {
        detail.get().findViewById(R.id.episodePlay).performClick();
        // peek waits without taking the intent off the queue.
        Harness.waitFor(() -> shadowOf(detail.get()).peekNextStartedActivity() != null);
        return shadowOf(detail.get()).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // Class name of the target, or null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void playOnAnAllowedEpisodeResumesItAndSendsPlayEvents() throws Exception {
        // The zone and the logging are reset in tearDown.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        // Debug logging writes the analytics hits to the log, which the last wait reads.
        Config.setDebugLogging(true);
        signedInDetail(112);
        Intent intent = play();
        assertEquals(PlayerActivity.class.getName(), name(intent));
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        assertEquals(MediaSource.ContainerType.DASH, player.get().source.containerType);
        // The source URL carries the playback token obtained at sign-in.
        assertTrue(player.get().source.url.endsWith("/media/r112?usertoken=" + SessionState.SessionHolder.getInstance().playbackToken));
        // 12 s of playback from the stored 600 s gives the 612 s checked below.
        idle(12);
        Harness.waitFor(() -> ContentApiServer.playEvents().size() >= 2, 15000);
        player.pause();
        Harness.waitFor(() -> ContentApiServer.playEvents().stream().anyMatch(e -> "OnMediaPause".equals(e.get("name"))));

        List<Map<String, Object>> events = ContentApiServer.playEvents();
        Map<String, Object> start = events.get(0);
        assertEquals("OnMediaStart", start.get("name"));
        assertEquals("c112", start.get("cid"));
        assertEquals("p112", start.get("pid"));
        assertEquals("r112", start.get("rid"));
        assertEquals("provider-user-1", start.get("hbo-user-id"));
        // the stored 600 s of the episode
        assertEquals("600000", start.get("value1"));
        assertEquals("OnMediaPlaying", events.get(1).get("name"));
        // The start and playing events share one fid.
        assertEquals(start.get("fid"), events.get(1).get("fid"));
        assertEquals(612, SessionState.SessionHolder.getInstance().getPlayback(112).getSeconds());
        // Adobe's pause hit (its debug log) gives the position as a duration, whatever the device's zone
        Harness.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("AMACTION%3Aevent17") && l.msg.contains("&eVar42=00%3A10&")));

        player.resume();
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Only the two flags are masked, so other visibility bits do not affect the check.
        assertEquals(hidden, player.get().getWindow().getDecorView().getSystemUiVisibility() & hidden);
        player.pause().stop();
        // Stopping the player sets the stored StreamId to "0".
        Harness.waitFor(() -> "0".equals(new Preferences(app).getDecodedString("StreamId")));
    }

    @Test
    public void withoutAnItemThePlayerCloses() {
        // Built without an intent, so there is no item; create alone is enough for the activity to
        // finish.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class).create().get().isFinishing());
    }

    @Test
    public void aRestrictedRatingAsksForThePin() throws Exception {
        // This item is rated restricted, so playing it asks for the PIN.
        signedInDetail(402);
        detail.get().findViewById(R.id.episodePlay).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pin) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = dialog.findViewById(R.id.pin);

        pin.setText("0000");
        dialog.findViewById(R.id.acceptButton).performClick();
        // After a wrong PIN the field is enabled again once the check answers, the dialog stays
        // open and no player starts.
        Harness.waitFor(() -> pin.isEnabled());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(detail.get()).getNextStartedActivity());

        // The server's default PIN passes, which closes the dialog and starts the player.
        pin.setText(ProviderServer.DEFAULT_PIN);
        dialog.findViewById(R.id.acceptButton).performClick();
        Harness.waitFor(() -> !dialog.isShowing());
        assertEquals(PlayerActivity.class.getName(), name(shadowOf(detail.get()).getNextStartedActivity()));
    }

    @Test
    public void aRefusedAuthorisationShowsTheRefusal() throws Exception {
        signedInDetail(112);
        // The provider now refuses authorisation, so play shows the refusal instead of starting
        // the player.
        ProviderServer.refuse("UCPLAY");
        // The current dialog is kept so that the wait can tell a new one from it.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.get().findViewById(R.id.episodePlay).performClick();
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Not authorized", message.getText().toString());
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
    }

    @Test
    public void withADeviceChosenPlayGoesToTheCastControllerAndTheRemotePositionIsSaved() throws Exception {
        signedInDetail(112);
        // With a device chosen before play, the player hands off as soon as it is set up.
        VideoCastManager.getInstance().onDeviceSelected("Living room");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play()).setup().get();
        assertTrue(player.isFinishing());
        Intent cast = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoCastControllerActivity.class.getName(), name(cast));
        // The resume point goes over in milliseconds: the stored 600 s becomes 600000.
        assertEquals(600000, cast.getIntExtra("startPoint", 0));
        // The media info travels as a Bundle and is decoded with the cast library's helper.
        MediaInfo media = Utils.bundleToMediaInfo(cast.getBundleExtra("media"));
        assertEquals(112, media.getCustomData().optInt("itemId"));
        assertTrue(media.getContentId().endsWith("/media/r112"));

        Robolectric.buildActivity(VideoCastControllerActivity.class, cast).setup();
        // 30 s on the remote player from 600 s gives the 630 s that gets saved.
        idle(30);
        Harness.waitFor(() -> SessionState.SessionHolder.getInstance().getPlayback(112).getSeconds() == 630);
    }

    @Test
    public void withoutADevicePlayStaysLocalUntilOneConnects() throws Exception {
        signedInDetail(112);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play()).setup();
        // 20 s of local play from 600 s gives 620 s, which the hand-off below carries as 620000
        // ms.
        idle(20);
        assertNull(shadowOf(player.get()).getNextStartedActivity());
        assertTrue(player.get().player.contentPlayer.videoView.playing);

        // Connecting a device during play stops the local video, finishes the player and starts
        // the cast controller.
        VideoCastManager.getInstance().onDeviceSelected("Living room");
        assertFalse(player.get().player.contentPlayer.videoView.playing);
        assertTrue(player.get().isFinishing());
        Intent cast = shadowOf(player.get()).getNextStartedActivity();
        assertEquals(VideoCastControllerActivity.class.getName(), name(cast));
        assertEquals(620000, cast.getIntExtra("startPoint", 0));
    }
}
