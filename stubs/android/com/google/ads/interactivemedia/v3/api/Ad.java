// Stand-in for the IMA SDK v3 Ad: the ad an AdEvent is about.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    /**
     * Only getTitle; IMA's Ad has many more getters.
     */
    String getTitle();
}
