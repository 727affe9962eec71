// Stand-in for the IMA SDK v3 AdEvent (an AdsManager's events; the stand-in loader never loads one).
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    /**
     * Only five of IMA's event types.
     */
    enum AdEventType { LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, COMPLETED }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();

    Ad getAd();
}
