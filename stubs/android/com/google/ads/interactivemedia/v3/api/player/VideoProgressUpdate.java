// Stand-in for the IMA SDK v3 VideoProgressUpdate: an ad player's position and duration.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /** In seconds. */
    public float getCurrentTime() {
        // IMA's class also has getDuration; here durationMs is read only by equals and hashCode.
        return currentTimeMs / 1000f;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VideoProgressUpdate && ((VideoProgressUpdate) other).currentTimeMs == currentTimeMs
                && ((VideoProgressUpdate) other).durationMs == durationMs;
    }

    @Override
    public int hashCode() {
        return (int) (31 * currentTimeMs + durationMs);
    }
}
