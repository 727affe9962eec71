/*
 * Tests the provider sign-in and API client under Robolectric against ProviderServer. Before each
 * test, setUp resets the harness, points the client at the provider root taken from resources, and
 * marks it signed out. Each request reports through a callback built by callback, which records
 * its label in which and the response in result. await waits until result is set and then clears
 * it, so every request must be awaited before the next one is made. signIn drives the login screen
 * end to end, and later authorize calls rely on the authenticated state it leaves.
 */
package com.talrano.hbosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import com.talrano.hbosdk.apiResponse.AuthorizeResponse;
import com.talrano.hbosdk.apiResponse.BaseApiResponse;
import com.talrano.hbosdk.apiResponse.NewUserResponse;
import com.talrano.hbosdk.apiResponse.RatingRestrictionsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import provider.ProviderServer;
import tv.accedo.nbcu.testing.Harness;

@RunWith(RobolectricTestRunner.class)
public class ConnectingAPITest {

    private final ConnectingAPI api = new ConnectingAPI();
    /**
     * Label of the last callback that fired, which tells the authorize branch from the new-user
     * branch.
     */
    private String which;
    /**
     * Last response received; null while still waiting.
     */
    private BaseApiResponse result;

    @Before
    public void setUp() throws Exception {
        Harness.setUp();
        // signIn builds the login address from ROOT_URL, so the root must be set before any test
        // runs.
        ConnectingAPI.setRootUrl(RuntimeEnvironment.getApplication().getString(R.string.provider_root_url));
        api.setLoggedOut();
    }

    private HBOApiCallback callback(final String name) {
        return new HBOApiCallback() {
            @Override
            public void Callback(BaseApiResponse response) {
                which = name;
                result = response;
            }
        };
    }

    // Waits for a task's callback, which runs on the main looper
    private BaseApiResponse await() {
        Harness.waitFor(() -> result != null);
        BaseApiResponse response = result;
        // Reset so that a later await waits for a fresh reply instead of returning this one.
        result = null;
        return response;
    }

    // The login screen as the app opens it, with the browser's part done by ProviderServer
    private IFrame signIn() throws Exception {
        // A bare Activity acts as the host that starts the login screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        api.createIFrame(ConnectingAPI.ROOT_URL + Constants.LOGIN_URL, host);
        // The intent the host started is built into a real IFrame activity, whose getData view
        // then holds the URL it loaded.
        IFrame frame = Robolectric.buildActivity(IFrame.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // ProviderServer acts as the browser on that last loaded URL and completes the login the
        // page asks for.
        ProviderServer.browse(frame.getData, shadowOf(frame.getData).getLastLoadedUrl());
        return frame;
    }

    @Test
    public void loginPageReportingItsCookieMarksTheUserAuthenticated() throws Exception {
        IFrame frame = signIn();

        // Three effects of one login: the flag is set, the cookie is captured, and the login
        // screen closes itself.
        assertEquals(1, ConnectingAPI.isAuthenticated);
        assertTrue(IFrame.iFrameCookie.contains(".ASPXUATH"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void eachAuthorizeReplyReachesItsCallback() throws Exception {
        // Both callbacks are passed, and the label of the one that fires shows which branch the
        // reply took; signed out, the authorize callback receives a refusal.
        api.authorize("movies", "Android-Mobile", callback("authorize"), callback("newUser"));
        AuthorizeResponse signedOut = (AuthorizeResponse) await();
        assertEquals("authorize", which);
        assertFalse(signedOut.isAuthorized());
        assertEquals("Not authenticated", signedOut.getAuthorizationErrorCode());

        signIn();
        // With the PIN cleared on the server, the signed-in authorize reply reaches the new-user
        // callback instead.
        ProviderServer.setPin(null);
        api.authorize("movies", "Android-Mobile", callback("authorize"), callback("newUser"));
        assertEquals("provider-user-1", ((NewUserResponse) await()).getUserName());
        assertEquals("newUser", which);
    }

    @Test
    @Config(qualifiers = "fr")
    public void theLoginPageSignsInOnADeviceInAnotherLanguage() throws Exception {
        assertTrue(signIn().isFinishing());
        assertEquals(1, ConnectingAPI.isAuthenticated);
    }

    @Test
    public void anAuthorizationGivesTheServersToken() throws Exception {
        signIn();
        api.authorize("movies", "Android-Mobile", callback("authorize"), callback("newUser"));
        AuthorizeResponse authorized = (AuthorizeResponse) await();
        assertTrue(authorized.isAuthorized());
        // ProviderServer's token is a UUID
        assertTrue(authorized.getToken(), authorized.getToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void repliesThatCannotBeReadReachTheirCallbacksAsErrors() {
        // the provider knows no country list, and signed out its authenticate reply lists no MVPDs
        api.getCountries(callback("countries"));
        // Each call is awaited before the next one, so one reply cannot be read as another.
        assertEquals(Constants.HBO_RESPONSE_ERROR_CODE, await().getErrorCode());
        api.authenticate(callback("authenticate"));
        // Consumed but not checked; only the MVPD request below is asserted.
        await();
        api.getMVPDs(callback("mvpds"));
        assertEquals(Constants.HBO_RESPONSE_ERROR_CODE, await().getErrorCode());

        // signed out, the ratings request is refused: an error, not an empty list of restrictions
        api.getRatingRestrictions(callback("ratings"));
        RatingRestrictionsResult ratings = (RatingRestrictionsResult) await();
        assertEquals(Constants.HBO_RESPONSE_ERROR_CODE, ratings.getErrorCode());
        // The error must also carry a description.
        assertNotNull(ratings.getDescription());
    }

    @Test
    public void theProvidersListsComeBackFromABundle() {
        Bundle bundle = new Bundle();
        // Each of the three types goes through a real Parcel and one field of each is checked
        // after reading.
        bundle.putParcelable("mvpd", new MVPD("https://mvpd.example/login", "logo.png"));
        bundle.putParcelable("country", new Country("Argentina", 7));
        bundle.putParcelable("rating", new RatingRestrictions(4, "C", "movie"));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        // This class's loader is passed so the app's Parcelable types can be loaded.
        Bundle read = parcel.readBundle(getClass().getClassLoader());

        assertEquals("https://mvpd.example/login", read.<MVPD>getParcelable("mvpd").getEndUrl());
        assertEquals(7, read.<Country>getParcelable("country").getCountryId());
        assertEquals("movie", read.<RatingRestrictions>getParcelable("rating").getCategoryType());
    }
}
