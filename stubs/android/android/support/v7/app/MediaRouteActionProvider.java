// Stand-in for mediarouter-v7's MediaRouteActionProvider: the action bar's Cast item shows a MediaRouteButton.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

    public MediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // The button gets no route selector or dialog factory here, unlike mediarouter's provider.
        return onCreateMediaRouteButton();
    }

    protected MediaRouteButton onCreateMediaRouteButton() {
        return new MediaRouteButton(getContext());
    }
}
