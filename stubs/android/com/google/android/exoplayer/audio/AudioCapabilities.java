// Stand-in for ExoPlayer r1's AudioCapabilities: what the audio output can play (here only its channel count).
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {

    private final int maxChannelCount;

    /**
     * Lacks r1's encodings; equality compares the channel count only.
     */
    public AudioCapabilities(int maxChannelCount) {
        this.maxChannelCount = maxChannelCount;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities && ((AudioCapabilities) other).maxChannelCount == maxChannelCount;
    }

    @Override
    public int hashCode() {
        return maxChannelCount;
    }
}
