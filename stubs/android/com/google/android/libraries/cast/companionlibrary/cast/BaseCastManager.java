// Stand-in for the Cast Companion Library's BaseCastManager (no Google Play services here).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;

public abstract class BaseCastManager {

    /** Play services cannot be checked or offered on this host; the Cast stand-in needs none. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }
}
