// Stand-in for the Cast Companion Library's Utils: a MediaInfo to a Bundle (an intent extra) and back.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Utils {

    private Utils() {
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", info.getContentId());
        bundle.putInt("streamType", info.getStreamType());
        bundle.putString("contentType", info.getContentType());
        bundle.putLong("streamDuration", info.getStreamDuration());
        if (info.getCustomData() != null) {
            bundle.putString("customData", info.getCustomData().toString());
        }
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            bundle.putInt("mediaType", metadata.getMediaType());
            bundle.putString(MediaMetadata.KEY_TITLE, metadata.getString(MediaMetadata.KEY_TITLE));
            bundle.putString(MediaMetadata.KEY_SUBTITLE, metadata.getString(MediaMetadata.KEY_SUBTITLE));
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", images);
        }
        return bundle;
    }

    /** The MediaInfo mediaInfoToBundle wrote, or null for no bundle. */
    public static MediaInfo bundleToMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString("contentId"))
                .setStreamType(bundle.getInt("streamType"))
                .setContentType(bundle.getString("contentType"))
                .setStreamDuration(bundle.getLong("streamDuration"));
        if (bundle.containsKey("customData")) {
            try {
                builder.setCustomData(new JSONObject(bundle.getString("customData")));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (bundle.containsKey("mediaType")) {
            MediaMetadata metadata = new MediaMetadata(bundle.getInt("mediaType"));
            metadata.putString(MediaMetadata.KEY_TITLE, bundle.getString(MediaMetadata.KEY_TITLE));
            metadata.putString(MediaMetadata.KEY_SUBTITLE, bundle.getString(MediaMetadata.KEY_SUBTITLE));
            for (String url : bundle.getStringArrayList("images")) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
            builder.setMetadata(metadata);
        }
        return builder.build();
    }
}
