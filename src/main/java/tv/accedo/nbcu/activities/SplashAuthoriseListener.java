/*
 * Turns an authorise reply into splash state for the activity. A reply without an access token is
 * shown as a toast and goes no further. Otherwise the splash ad setting is compared with the
 * activity's current one and then saved or removed in shared preferences. Next the token goes to
 * the tracker, the config to the localizer and the whole reply to preferences, and loginOrProceed
 * runs last. The listener reads and writes the activity's splash, interstitialAd and prefs fields
 * directly.
 */
package tv.accedo.nbcu.activities;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;

import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker.TrackerHolder;

/**
 * Handles the authorise response for SplashActivity.
 */
final class SplashAuthoriseListener extends APIRequestListener {
    /**
     * The activity whose fields this listener updates, held for the listener's whole life.
     */
    final SplashActivity activity;

    SplashAuthoriseListener(SplashActivity activity) {
        super();
        this.activity = activity;
    }

    protected final void onAPISuccess(Object data) {
        AuthoriseResponse response = (AuthoriseResponse) data;

        // A response without an access token is treated as an error and stops here, so the splash
        // does not move on.
        if (TextUtils.isEmpty(response.getAccessToken())) {
            onAPIError(response.getError().getMessage());
            return;
        }
        // Without a config, the splash setting is left as it is and applyConfig ignores it; the
        // token is still stored and loginOrProceed called.
        if (response.getConfig() != null) {
            // Only an enabled splash of type "DFP" keeps or updates the ad; an absent, disabled or
            // other-typed splash takes the else branch.
            if (response.getConfig().getSplash() != null && response.getConfig().getSplash().isEnabled() && response
                    .getConfig().getSplash().getType().equals("DFP")) {
                // The splash config is replaced and saved only when it is new or different. This
                // keeps the stored "dfp_tag" in step with the last one received.
                if (activity.splash == null || !activity.splash.equals(response.getConfig().getSplash())) {
                    activity.splash = response.getConfig().getSplash();

                    //update interstitial
                    if (activity.interstitialAd == null) {
                        // An existing interstitial is kept as it is, so a changed tag does not
                        // reload it here.
                        activity.loadInterstitial();
                    }

                    //save
                    try {
                        // The splash is stored as JSON text made by the JSON factory; commit
                        // writes synchronously and its boolean result is ignored.
                        activity.prefs.sharedPrefs.edit()
                                .putString("dfp_tag", JacksonFactory.getDefaultInstance().toString(response.getConfig().getSplash()))
                                .commit();
                    } catch (IOException e) {
                        // A failed serialisation leaves the old stored tag in place, while the new
                        // splash is still set on the activity.
                        e.printStackTrace();
                    }
                }
            } else {
                // No DFP splash any more: the stored tag is dropped and the interstitial not shown.
                activity.splash = null;
                activity.interstitialAd = null;
                activity.prefs.sharedPrefs.edit().remove("dfp_tag").commit();
            }
        }

        // The token and config are stored before loginOrProceed, which may start a login.
        TrackerHolder.getInstance().token = response.getAccessToken();
        AppConfig.Localizer.getInstance().applyConfig(response.getConfig());
        try {
            if (response != null) {
                // The whole response is stored as JSON bytes encoded with Base64 flag 0
                // (DEFAULT).
                activity.prefs.sharedPrefs.edit()
                        .putString("authoriseData",
                                Base64.encodeToString(JacksonFactory.getDefaultInstance().toByteArray(response), Base64.DEFAULT))
                        .commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a token was found; the early return above keeps it from running on an
        // error.
        activity.loginOrProceed();
    }

    protected final void onAPIError(String message) {
        // Shows the message briefly and does nothing else, so the splash stays where it is.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any call here shows the generic connection error instead of a server message.
     */
    public final void onRequestFailure(SpiceException exception) {
        Toast.makeText(activity, R.string.alert_connection_error, Toast.LENGTH_SHORT).show();
    }
}
