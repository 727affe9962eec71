// Stand-in for the Cast Companion Library's PreferenceAccessor: its values are kept in the app's preferences.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceAccessor {

    private final Context context;

    public PreferenceAccessor(Context context) {
        this.context = context;
    }

    public void saveBooleanToPreference(String key, Boolean value) {
        // The real method removes the key for null values.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
