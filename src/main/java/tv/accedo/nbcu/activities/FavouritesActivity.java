package tv.accedo.nbcu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.fragments.FavouritesFragment;
import tv.accedo.nbcu.types.LoginEvent;
import tv.accedo.nbcu.types.LogoutEvent;

/**
 * FavouritesActivity class manages Favourites section. Show favourites/login prompt to
 * subsections.
 *
 */
public class FavouritesActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        setupNavigation(AppConfig.Localizer.getInstance().getString(R.string.section_favourites));

        // Add the fragment only on a fresh start. On recreation the fragment manager has already
        // restored it under this tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame, FavouritesFragment.newInstance(), FavouritesFragment.class.getSimpleName())
                    .commit();
        }

        // Omniture Tracking
        // Pass context & sub section to track the Favourites section stats
        AdobeAnalytics.getInstance().trackEvent(this, "Favourites", null);

        //GA Tracking
        GaTracker.getInstance(getApplicationContext()).sendScreenView("Favourites");
    }

    /**
     * Event triggered on login.
     * Refresh favorites.
     * @param event Event triggered on login
     */
    @Override
    public void onEvent(LoginEvent event) {
        // Favourites are tied to the user, so a login reloads the list into the existing fragment
        // rather than replacing it.
        super.onEvent(event);
        // The tag is the simple class name, as used when the fragment was added in onCreate.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(FavouritesFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof FavouritesFragment) {
            ((FavouritesFragment) fragment).loadFavourites();
        }
    }

    /**
     * Event triggered on logout.
     * Show login prompt.
     * @param event Event triggered on logout
     */
    @Override
    public void onEvent(LogoutEvent event) {
        // After logout the fragment shows the login prompt in place of the list.
        super.onEvent(event);
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(FavouritesFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof FavouritesFragment) {
            ((FavouritesFragment) fragment).showLoginPrompt();
        }
    }
}
