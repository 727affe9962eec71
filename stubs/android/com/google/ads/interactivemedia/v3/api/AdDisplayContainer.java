// Stand-in for the IMA SDK v3 AdDisplayContainer: where ads would play (the stand-in plays none).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {

    AdDisplayContainer() {
    }

    /**
     * Both setters drop their argument; IMA's container keeps them for its getters.
     */
    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
