/*
 * The private constructor prevents instances. The one static field is public and mutable, and it
 * is null until first set.
 */
package tv.accedo.nbcu.player.core;

import com.google.android.exoplayer.audio.AudioCapabilities;

/**
 * The audio capabilities last reported to PlayerActivity, kept for the life of the process.
 */
public final class AudioCapabilitiesHolder {

    public static AudioCapabilities capabilities;

    private AudioCapabilitiesHolder() {
    }
}
