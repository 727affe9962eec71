// Stand-in for Google Mobile Ads' AdListener: the stand-in interstitial never loads, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The real AdListener also has onAdLoaded and onAdFailedToLoad.
     */
    public void onAdClosed() {
    }
}
