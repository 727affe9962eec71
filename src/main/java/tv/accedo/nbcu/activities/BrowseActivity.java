/*
 * Hosts the browse section, adding a single CatchupFragment on first creation and tracking the
 * screen with Adobe and GA. The tab to show comes from the intent's "tab" extra. It is read on
 * creation and again in onNewIntent, so a re-delivered intent switches the category of the
 * existing fragment. On logout the same fragment, found by its class-name tag, is told to refresh.
 */
package tv.accedo.nbcu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nbcuni.ucplay.R;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.fragments.CatchupFragment;
import tv.accedo.nbcu.types.LogoutEvent;

/**
 * BrowseActivity class. Hosts the browse section.
 */
public class BrowseActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The parent must run first, because setupNavigation below relies on what it sets up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        setupNavigation(AppConfig.Localizer.getInstance().getString(R.string.section_browse));

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
        	// The simple class name is the tag that onNewIntent and onEvent use to find this
        	// fragment later.
        	getSupportFragmentManager().beginTransaction().add(R.id.frame, CatchupFragment.newInstance(getTabFromIntent()), CatchupFragment.class.getSimpleName()).commit();
        }

		// Omniture Tracking
		// Pass context & sub section to track the Browse section stats
		AdobeAnalytics.getInstance().trackEvent(this, "Browse", null);

        //GA Tracking
        GaTracker.getInstance(getApplicationContext()).sendScreenView("Browse");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getTabFromIntent reads getIntent(), so without this it would keep returning the tab from
        // the original launch intent.
        setIntent(intent);
        if (getSupportFragmentManager().findFragmentByTag(CatchupFragment.class.getSimpleName()) != null){
            ((CatchupFragment)getSupportFragmentManager().findFragmentByTag(CatchupFragment.class.getSimpleName())).selectCategory(getTabFromIntent());
        }
    }

    /**
     * Get tab index from intent extras.
     */
    private int getTabFromIntent() {
        // With extra tab=2 this returns 2; with no extra it returns -1, which is passed to the
        // fragment as "no specific tab".
        return getIntent().hasExtra("tab") ? getIntent().getIntExtra("tab", -1) : -1;
    }

    /**
     * Refresh the browse content.
     * @param event Event triggered on logout.
     */
    @Override
    public void onEvent(LogoutEvent event) {
        super.onEvent(event);
        // The lookup can return null if the event arrives before the fragment has been added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CatchupFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof CatchupFragment) {
            ((CatchupFragment) fragment).onFavoriteChanged("browse");
        }
    }
}
