// Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver: no HDMI output here, the capabilities are always stereo.
package com.google.android.exoplayer.audio;

import android.content.Context;

/** register() hands the capabilities to the listener the first time. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Listener listener;
    private AudioCapabilities capabilities;

    /**
     * Context unused; with no broadcast receiver, only the first register() reaches the listener.
     */
    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.listener = listener;
    }

    public AudioCapabilities register() {
        AudioCapabilities current = new AudioCapabilities(2);
        if (!current.equals(capabilities)) {
            capabilities = current;
            listener.onAudioCapabilitiesChanged(current);
        }
        return current;
    }

    public void unregister() {
    }
}
