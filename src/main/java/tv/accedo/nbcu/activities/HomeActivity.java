package tv.accedo.nbcu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.fragments.HomeFragment;
import tv.accedo.nbcu.types.DataStaleEvent;
import tv.accedo.nbcu.types.LogoutEvent;

/**
 * HomeActivity class. Hosts the home section.
 */
public class HomeActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        setupNavigation(AppConfig.Localizer.getInstance().getString(R.string.app_name));
        // Only a fresh start adds the fragment. Otherwise it is restored by the fragment manager,
        // and adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame, HomeFragment.newInstance(), HomeFragment.class.getSimpleName()).commit();
        }

		// Omniture Tracking
		// Pass context & sub section to track the Home section stats
		AdobeAnalytics.getInstance().trackEvent(this, "Home", null);

        //GA Tracking
        GaTracker.getInstance(getApplicationContext()).sendScreenView("Home");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Refresh adapter content.
     * @param event Event triggered on logout
     */
    @Override
    public void onEvent(LogoutEvent event) {
        // The base class handles the logout first. The existing home fragment is then kept and
        // only its adapter is refreshed.
        super.onEvent(event);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshAdapter();
        }
    }

    /**
     * Reload if data at Home screen is stale.
     * @param event Event to check if data is stale
     */
    public void onEvent(DataStaleEvent event) {
        // Only a fragment found under its class-name tag is asked to reload. If none is attached,
        // the event is ignored.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).reloadIfStale();
        }
    }
}
