/*
 * Sets up process-wide state when the application starts: crash and usage reporting through
 * Fabric, shared fonts, and the AppConfig localizer singleton filled with device locale, time
 * zone, country and empty lookup tables. It also sets the provider root URL and starts the cast
 * manager. A static reference to the running instance lets getPicasso build a default Picasso from
 * the application context, and MultiDex is installed in attachBaseContext, before onCreate runs.
 */
package tv.accedo.nbcu;

import android.app.Application;
import android.content.Context;

import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.squareup.picasso.Picasso;
import com.talrano.hbosdk.ConnectingAPI;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.nbcuni.ucplay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import tv.accedo.nbcu.activities.VideoCastControllerActivity;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.utils.Fonts;

import io.fabric.sdk.android.Fabric;

public class NBCUApp extends Application {

    /**
     * Public and static, so other code may assign its own instance here; getPicasso fills it only
     * while it is still null.
     */
    public static Picasso picasso;
    /**
     * Null until onCreate runs, so getPicasso must not be called before the application is
     * created.
     */
    private static NBCUApp app;
    public Fonts fonts;

    public static ArrayList<Integer> itemIds = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics(), new Answers());
        app = this;

        fonts = new Fonts(this);
        // Every localizer field is filled here, before any screen can read it; countries and
        // timezones start empty, and LinkedHashMap keeps them in insertion order.
        AppConfig localizer = AppConfig.Localizer.getInstance();
        localizer.preferences = new Preferences(this);
        localizer.resources = getResources();
        localizer.locale = Locale.getDefault();
        localizer.timeZone = TimeZone.getDefault();
        // Taken from the default locale, so a device locale of en_US gives "US".
        localizer.countryCode = localizer.locale.getCountry();
        localizer.countries = new LinkedHashMap<>();
        localizer.timezones = new LinkedHashMap<>();

        // Both feature flags start switched off.
        localizer.featureFlags = new HashMap<>();
        localizer.featureFlags.put("home", false);
        localizer.featureFlags.put("schedule", false);

        // The TV-provider service of the settings; AppState keeps it unless an environment is chosen.
        ConnectingAPI.setRootUrl(getString(R.string.provider_root_url));

        VideoCastManager.initialize(this, new CastConfiguration.Builder(getString(R.string.google_cast_pro))
                .enableAutoReconnect()
                .enableLockScreen()
                .enableWifiReconnection()
                .enableCaptionManagement()
                .enableDebug()
                .enableAutoReconnect()
                .enableNotification()
                .addNotificationAction(1, true)
                .addNotificationAction(4, true)
                .setTargetActivity(VideoCastControllerActivity.class)
                .setNextPrevVisibilityPolicy(1)
                .build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, in attachBaseContext, because classes in secondary dex files must load
        // before onCreate touches them.
        MultiDex.install(this);
    }

    /**
     * SplashActivity builds the app's Picasso; a process restored past the splash gets a default one.
     */
    public static Picasso getPicasso() {
        if (picasso == null) picasso = new Picasso.Builder(app).build();
        return picasso;
    }

}
