// Stand-in for the IMA SDK v3 ImaSdkSettings.
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkSettings {

    ImaSdkSettings() {
    }

    /**
     * Language dropped; IMA keeps it for getLanguage.
     */
    public void setLanguage(String language) {
    }
}
