/*
 * Declares one method only, so an anonymous class can implement it to take the button.
 */
package tv.accedo.nbcu.callbacks;

import android.support.v7.app.MediaRouteButton;

/**
 * Receives the cast button (MediaRouteButton) the caller passes back.
 */
public interface MediaRouteButtonCallback {

    public void onMediaRouteButton(MediaRouteButton button);
}
