/*
 * Four void callbacks. Content start and pause take no arguments, and ad start and finish each
 * receive the Ad.
 */
package tv.accedo.nbcu.player.core;

import com.google.ads.interactivemedia.v3.api.Ad;

/**
 * Told when the content starts or pauses (PlaybackEngine's controller) and when an ad starts or finishes
 * (ImaAdsPlayer).
 */
public interface AdPlaybackObserver {

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onAdStarted(Ad ad);

    void onAdFinished(Ad ad);
}
