// Stand-in for the IMA SDK v3 AdsManager (plays a loaded ad response; the stand-in loader never loads one).
package com.google.ads.interactivemedia.v3.api;

/**
 * Lacks IMA's pause, resume and skip.
 */
public interface AdsManager {

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}
