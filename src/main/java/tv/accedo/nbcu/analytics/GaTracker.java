/*
 * Wraps a single Google Analytics Tracker kept in a static field. The first call to getInstance
 * builds the tracker from the property id string resource and sends an app-view hit that starts a
 * new session. sendEvent and sendScreenView both use that static tracker, so getInstance must be
 * called before either of them.
 */
package tv.accedo.nbcu.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nbcuni.ucplay.R;

public final class GaTracker {

    private static GaTracker instance = null;
    /**
     * Shared by every caller. It is created once and reused for the life of the process.
     */
    private static Tracker tracker = null;

    private String trackerName = "GoogleAnalyticsTracker";

    public static GaTracker getInstance(Context context) {
        if (instance == null)
            instance = new GaTracker();
        if (tracker == null){
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
            tracker = googleAnalytics.newTracker(context.getString(R.string.google_analytics_pro));
            tracker.send(new HitBuilders.AppViewBuilder()
                    .setNewSession()
                    .build());
        }
        return instance;
    }

    public static void sendEvent(String category, String action, String label){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void sendScreenView(String screenName){
        // The screen name stays set on the tracker, so later hits from it carry the name too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
