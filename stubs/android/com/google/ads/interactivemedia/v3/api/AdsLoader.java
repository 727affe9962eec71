// Stand-in for the IMA SDK v3 AdsLoader: no ad server here, every request ends in an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad error reaches the error listeners on the main thread; no AdsManager is ever loaded. */
public final class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    /**
     * Dropped, since no manager ever loads; IMA calls these listeners on success.
     */
    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("AdsLoader", "No ad server here: ad error for " + request.adTagUrl);
                AdErrorEvent error = new AdErrorEvent();
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(error);
                }
            }
        });
    }

    public void contentComplete() {
    }
}
