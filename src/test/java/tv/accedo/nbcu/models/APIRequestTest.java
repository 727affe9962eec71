/*
 * Sends APIRequests through a robospice SpiceManager while Harness's servers run, and checks what
 * reaches APIRequestListener and what a restored session brings back. setUp must call
 * Harness.setUp before Harness.spiceManager, because the manager binds to the service that setUp
 * registers. Both tests touch static state: APIConstants.URL_BASE and the tracker's token. setUp
 * resets both, so each test starts unauthorised and with the same base URL. send turns the
 * listener's callbacks into a return value by idling the main looper until one of them has run.
 */
package tv.accedo.nbcu.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.models.responses.ItemResponse;
import tv.accedo.nbcu.models.responses.MoreInfoResponse;
import tv.accedo.nbcu.testing.Harness;
import tv.accedo.nbcu.tracking.AnalyticsTracker.TrackerHolder;

@RunWith(RobolectricTestRunner.class)
public class APIRequestTest {

    /**
     * Robolectric's application, used for string resources and for the preferences the restore
     * test writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SpiceManager spice;

    @Before
    public void setUp() {
        Harness.setUp();
        // URL_BASE is static and the restore test blanks it, so it is set again before every test.
        APIConstants.URL_BASE = context.getString(R.string.api_url_prod);
        // Cleared so that a request sent before Harness.authorise carries no token, which the
        // first test expects the server to refuse.
        TrackerHolder.getInstance().token = null;
        // Created after Harness.setUp so that the binding it registered is already in place;
        // tearDown stops it again.
        spice = Harness.spiceManager();
    }

    @After
    public void tearDown() {
        spice.shouldStop();
    }

    /** Sends the request as the screens do; gives the result, or the error message as a String. */
    private <T> Object send(Class<T> type, String action, Map<String, ?> params) {
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local. Null means no callback yet, so a success with a null result would keep send
        // waiting until waitFor fails after 10 s.
        final Object[] outcome = new Object[1];
        spice.execute(new APIRequest<>(type, action, params), new APIRequestListener<T>() {
            @Override
            protected void onAPISuccess(T result) {
                outcome[0] = result;
            }

            @Override
            protected void onAPIError(String error) {
                // The server's error message is returned as a plain String, so tests compare it
                // directly with assertEquals.
                outcome[0] = error;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // A transport failure returns the SpiceException itself, so an assertion expecting
                // a message fails and shows the exception.
                outcome[0] = e;
            }
        });
        // The callbacks are posted to the main looper, which waitFor idles on every pass.
        Harness.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    @Test
    public void errorRepliesReachOnAPIErrorWithTheirMessage() {
        assertEquals("Invalid access token", send(MoreInfoResponse.class, "get_page", params("name", "about")));

        // With the token now set, the request passes authorisation and fails on the item lookup
        // instead.
        Harness.authorise();
        assertEquals("Item 9999 not found", send(ItemResponse.class, "get_item", params("item-id", 9999)));
    }

    @Test
    public void aSavedAuthorisationIsRestoredAndItsTokenSent() throws Exception {
        AuthoriseResponse response = Harness.authorise();
        // as at a fresh start: no token, no config
        TrackerHolder.getInstance().token = null;
        AppConfig.Localizer.getInstance().countries = null;
        // saved as SplashActivity saves it
        Preferences prefs = new Preferences(context);
        // Stores Base64 of the reply's JSON bytes under authoriseData; commit writes
        // synchronously, so restoreSession can read it at once.
        prefs.sharedPrefs.edit().putString("authoriseData",
                Base64.encodeToString(JacksonFactory.getDefaultInstance().toByteArray(response), Base64.DEFAULT)).commit();
        // Blanks setUp's base URL too, so the session below does not start from that value.
        APIConstants.URL_BASE = "";

        assertTrue(AppConfig.Localizer.getInstance().restoreSession(context));

        assertEquals(response.getAccessToken(), TrackerHolder.getInstance().token);
        // The country map comes back from the saved config, in which MX maps to Mexico.
        assertEquals("Mexico", AppConfig.Localizer.getInstance().countries.get("MX"));
        MoreInfoResponse page = (MoreInfoResponse) send(MoreInfoResponse.class, "get_page", params("name", "help"));
        assertEquals("Help", page.getTitle());
    }
}
