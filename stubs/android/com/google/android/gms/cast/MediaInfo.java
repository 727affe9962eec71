// Stand-in for Play services' cast MediaInfo (what is cast), built with MediaInfo.Builder.
package com.google.android.gms.cast;

import org.json.JSONObject;

/** Keeps the content id, metadata and custom data; the stream and content types are taken and not kept. */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private MediaMetadata metadata;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {

        private final MediaInfo info;

        /** @param contentId the URL of the media */
        public Builder(String contentId) {
            // The real Builder throws IllegalArgumentException for a null or empty content id;
            // this one accepts any.
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
