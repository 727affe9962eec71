// Stand-in for the IMA SDK v3 AdErrorEvent: how every ad request of the stand-in ends.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    /**
     * No getError here, unlike IMA's AdErrorEvent.
     */
    AdErrorEvent() {
    }
}
