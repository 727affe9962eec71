/*
 * Launch screen that fades in the splash image and, once the fade ends, sends the authorise API
 * request. During onCreate it loads a cached interstitial ad tag and sets up the image loader, API
 * base and analytics. The login callbacks onSuccess and onFailure both lead to proceedAfterDelay,
 * which waits until at least four seconds after the fade ended. If an interstitial has loaded, it
 * is shown and its close handler does the routing; otherwise routing happens directly. Routing
 * opens a detail screen from a "details" deeplink extra, with Browse pushed beneath it in
 * navigation history, or opens home otherwise, and then the splash finishes.
 */
package tv.accedo.nbcu.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.adobe.mobile.Config;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.nbcuni.ucplay.R;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.base.OrientationLockActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.NavigationHistory;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState.SessionHolder;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.assets.NavigationStage;
import tv.accedo.nbcu.models.assets.Splash;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AnalyticsTracker.TrackerHolder;
import tv.accedo.nbcu.utils.UIUtils;

public class SplashActivity extends OrientationLockActivity implements AnalyticsTracker.LoginCallback {
    /**
     * Shown on resume and dismissed on pause and after navigation. Every use is null-checked.
     */
    AlertDialog progressDialog;
    AnimatorSet animatorSet;
    PublisherInterstitialAd interstitialAd;
    Splash splash;
    Preferences prefs;
    /**
     * Set when the fade ends, and the base for the minimum display time in proceedAfterDelay.
     */
    long startTime;
    /**
     * Created with the activity, so its runnables run on the main thread. onDestroy clears it.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        BaseCastManager.checkGooglePlayServices(this);


        // Resets the shared item id list on each launch.
        NBCUApp.itemIds = new ArrayList<>();
        prefs = new Preferences(this);

        try {
            // The ad tag is cached as JSON under "dfp_tag". If it is absent, or parsing throws,
            // splash stays null and no interstitial is loaded.
            String dfpJSON = prefs.sharedPrefs.getString("dfp_tag", null);
            splash = dfpJSON == null ? null : JacksonFactory.getDefaultInstance().fromString(dfpJSON, Splash.class);
            if (splash != null) {
                loadInterstitial();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        View view = findViewById(R.id.splashImage);

        // These API globals are set before the authorise request, which only starts after the
        // fade.
        APIConstants.URL_BASE = getString(R.string.api_url_prod);
        APIConstants.CACHE_DIR = "prod";


        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The image client follows SSL redirects, and the timeout below applies to every
        // connection it makes.
        clientBuilder.followSslRedirects(true);
        // Images may take up to 120 s to connect.
        clientBuilder.connectTimeout(120L, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        Picasso.Builder picassoBuilder = new Picasso.Builder(this);
        picassoBuilder.downloader(new OkHttp3Downloader(client));
        // Stored statically so that other screens use this configured loader.
        NBCUApp.picasso = picassoBuilder.build();


        // Alpha goes from 0.3 to 1 over 2000 ms, and the listener below fires when it completes.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1f);
        fadeIn.setDuration(2000);
        animatorSet = new AnimatorSet();
        animatorSet.play(fadeIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The minimum wait is counted from here, not from onCreate.
                startTime = System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                params.put("api-key", "YOUR_API_KEY");
                params.put("device-id", UIUtils.getDeviceId(SplashActivity.this));
                params.put("device-type", isTablet ? "tablet" : "phone");
                params.put("channel-name", getString(R.string.app_channel_name));


                // The authorise request runs through spiceManager, with SplashAuthoriseListener
                // receiving the result.
                spiceManager.execute(new APIRequest(AuthoriseResponse.class, "authorise", params), new SplashAuthoriseListener(SplashActivity.this));
            }
        });
        animatorSet.start();


        // The Adobe context must be set before loadConfig and trackEvent use it.
        Config.setContext(getApplicationContext());
        AdobeAnalytics.loadConfig(this);
        AdobeAnalytics.trackEvent(this, "Splash", null);

        GaTracker.getInstance(getApplicationContext());
        GaTracker.sendScreenView("Splash");
    }

    final void loadInterstitial() {
        interstitialAd = new PublisherInterstitialAd(this);
        // The ad unit comes from the cached tag. The listener below does the routing only after
        // the ad is dismissed.
        interstitialAd.setAdUnitId(splash.getTag());
        loadAdRequest();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdRequest();

                if (getIntent().getExtras() != null) {
                    String url = getIntent().getExtras().getString("deeplink");

                    // The id and title come from the segments after "/id/" and "/title/". For
                    // example ".../details/id/42/title/show/" gives 42 and "show". A missing
                    // segment or a non-numeric id throws, and the catch drops the Browse stage
                    // and opens home instead.
                    if (url != null && url.contains("details")) {
                        NavigationStage stage = new NavigationStage();
                        stage.setClass(BrowseActivity.class);
                        NavigationHistory.getInstance().push(stage);

                        try {
                            openDetail(Integer.valueOf(url.split("/id/")[1].split("/")[0]), url.split("/title/")[1].split("/")[0]);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            NavigationHistory.pop();
                            openHome();
                        }
                    } else {
                        openHome();
                    }
                } else {
                    openHome();
                }

                // Finish runs after every routing branch, so the splash never stays behind the new
                // screen.
                finish();
            }
        });
    }

    private void loadAdRequest() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public final void onSuccess() {
        // Resets the session's all-sections flag to false, then continues like a failure does.
        SessionHolder.getInstance().setAllSections(false);
        proceedAfterDelay();
    }

    @Override
    public final void onFailure() {
        proceedAfterDelay();
    }

    final void proceedAfterDelay() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        // For example, an elapsed time of 1500 ms gives a 2500 ms delay, and an elapsed time of
        // 5000 ms gives 0.
        long delayTime = elapsedTime > 4000 ? 0 : 4000 - elapsedTime;

        handler.postDelayed(new Runnable() {
            public void run() {
                // This method will be executed once the timer is over
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {

                    if (getIntent().getExtras() != null) {
                        String url = getIntent().getExtras().getString("deeplink");

                        // Same deeplink routing as onAdClosed. A parse failure pops the Browse
                        // stage and opens home.
                        if (url != null && url.contains("details")) {
                            NavigationStage stage = new NavigationStage();
                            stage.setClass(BrowseActivity.class);
                            NavigationHistory.getInstance().push(stage);

                            try {
                                openDetail(Integer.valueOf(url.split("/id/")[1].split("/")[0]), url.split("/title/")[1].split("/")[0]);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                NavigationHistory.pop();
                                openHome();
                            }
                        } else {
                            openHome();
                        }
                    } else {
                        openHome();
                    }
                    finish();
                }
            }
        }, delayTime);
    }

    private void openHome() {
        NavigationStage stage = new NavigationStage();
        stage.setClass(HomeActivity.class);
        // Home is recorded in navigation history before it is started.
        NavigationHistory.getInstance().push(stage);
        startActivity(new Intent(this, HomeActivity.class));
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows a dialog that onPause dismissed.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen still pending from proceedAfterDelay is not opened once the splash is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    // logs in when a stored user token exists, otherwise continues to the next screen
    void loginOrProceed() {
        if (!TextUtils.isEmpty(TrackerHolder.getUserSession().loginToken)) {
            // This activity is the callback, so the login result arrives at onSuccess or
            // onFailure, and both proceed.
            TrackerHolder.getInstance().login(this, spiceManager, this);
            return;
        }
        proceedAfterDelay();
    }

}
