/*
 * Swaps the Cast action provider's button for a ThemeableMediaRouteButton. The support library
 * calls onCreateMediaRouteButton when it builds the menu item's button.
 */
package tv.accedo.nbcu.utils;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

import tv.accedo.nbcu.views.ThemeableMediaRouteButton;

/**
 * The Cast menu item's provider; its button takes the app's style colours.
 */
public class ThemeableMediaRouteActionProvider extends MediaRouteActionProvider {

    public ThemeableMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        return new ThemeableMediaRouteButton(getContext());
    }
}
