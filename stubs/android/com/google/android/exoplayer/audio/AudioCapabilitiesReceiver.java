// Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver: this host has no HDMI output to plug, so the capabilities
// are always stereo; register() hands them to the listener the first time.
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Listener listener;
    private AudioCapabilities capabilities;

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
