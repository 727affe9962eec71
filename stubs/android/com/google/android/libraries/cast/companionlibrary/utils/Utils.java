// Stand-in for the Cast Companion Library's Utils: a MediaInfo to a Bundle (an intent extra) and back.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {

    private Utils() {
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        // The real conversion also keeps content and stream type, duration, images and more
        // metadata; this keeps only content id, custom data, title and subtitle.
        Bundle bundle = new Bundle();
        bundle.putString("contentId", info.getContentId());
        if (info.getCustomData() != null) {
            bundle.putString("customData", info.getCustomData().toString());
        }
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            bundle.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadata.KEY_TITLE));
            bundle.putString(MediaMetadata.KEY_SUBTITLE, metadata.getString(MediaMetadata.KEY_SUBTITLE));
        }
        return bundle;
    }

    /** The MediaInfo mediaInfoToBundle wrote, or null for no bundle. */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString("contentId"));
        if (bundle.containsKey("customData")) {
            try {
                builder.setCustomData(new JSONObject(bundle.getString("customData")));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (bundle.containsKey(MediaMetadata.KEY_TITLE)) {
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            metadata.putString(MediaMetadata.KEY_TITLE, bundle.getString(MediaMetadata.KEY_TITLE));
            metadata.putString(MediaMetadata.KEY_SUBTITLE, bundle.getString(MediaMetadata.KEY_SUBTITLE));
            builder.setMetadata(metadata);
        }
        return builder.build();
    }
}
