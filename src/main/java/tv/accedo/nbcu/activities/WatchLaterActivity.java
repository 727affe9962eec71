/*
 * Hosts the watch-later list inside the navigation shell. onCreate titles the screen, adds one
 * WatchLaterFragment under its class simple name and records a screen view with both trackers.
 * onUpdateList reports list actions, tagged with this screen's page keys. Login and logout events
 * go to the base class first, then look the fragment up by that tag to reload items or show login
 * onboarding.
 */
package tv.accedo.nbcu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.adobe.mobile.Analytics;
import com.nbcuni.ucplay.R;

import java.util.HashMap;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.fragments.WatchLaterFragment;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.types.LoginEvent;
import tv.accedo.nbcu.types.LogoutEvent;

public class WatchLaterActivity extends NavigationActivity implements AdobeAnalytics.OnUpdateListListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        final AppConfig localizer = AppConfig.Localizer.getInstance();
        setupNavigation(localizer.getString(R.string.section_watch_later));

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second copy in the
        // frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, WatchLaterFragment.newInstance(), WatchLaterFragment.class.getSimpleName())
                    .commit();
        }

        // track event
        AdobeAnalytics.trackEvent(this, "Watch Later", null);
        // The tracker instance is obtained with the application context before the static
        // sendScreenView call, and the returned instance itself is not kept.
        GaTracker.getInstance(getApplicationContext());
        GaTracker.sendScreenView("Watch Later");
    }

    @Override
    public final void onUpdateList(String action, ContentItem content) {
        // The shared global parameters are the base, and the two page keys are then set so each
        // list action is attributed to Watch Later.
        final HashMap<String, Object> details = AdobeAnalytics.buildGlobalParams(this);
        details.put("s.prop3", "Watch Later");
        details.put("eVar1", "Watch Later");

        Analytics.trackAction(action, details);
    }

    // Session events refresh the watch later fragment
    @Override
    public void onEvent(LogoutEvent event) {
        super.onEvent(event);
        // The lookup uses the tag given in onCreate; if no fragment is attached the result is null
        // and the event changes nothing on screen.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(WatchLaterFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof WatchLaterFragment) {
            ((WatchLaterFragment) fragment).showLoginOnboarding();
        }
    }

    @Override
    public void onEvent(LoginEvent event) {
        super.onEvent(event);
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(WatchLaterFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof WatchLaterFragment) {
            ((WatchLaterFragment) fragment).loadItems();
        }
    }
}
