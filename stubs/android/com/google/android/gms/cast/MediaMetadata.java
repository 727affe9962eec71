// Stand-in for Play services' cast MediaMetadata: the strings (title, subtitle) of what is cast.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

/** The media type and images are taken and not kept. */
public final class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";

    private final Bundle strings = new Bundle();

    public MediaMetadata(int mediaType) {
    }

    /**
     * The real putString rejects empty keys and non-string well-known ones; not here.
     */
    public void putString(String key, String value) {
        strings.putString(key, value);
    }

    public String getString(String key) {
        return strings.getString(key);
    }

    public void addImage(WebImage image) {
    }
}
