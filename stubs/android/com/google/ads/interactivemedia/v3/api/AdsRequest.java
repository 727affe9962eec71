// Stand-in for the IMA SDK v3 AdsRequest: the ad tag to ask.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {

    String adTagUrl;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    /**
     * Ignores the container, unlike IMA's request.
     */
    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
