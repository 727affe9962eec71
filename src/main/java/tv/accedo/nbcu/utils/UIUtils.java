/*
 * Static helpers the screens share, grouped around the device, time and display, and the app's
 * dialogs, Cast descriptions and empty-state panels. Every user-facing text is looked up through
 * the AppConfig.Localizer singleton, so that instance must exist before these helpers are called.
 * The onboarding enum holds only resource ids, and showOnboardingView turns them into texts and an
 * icon each time it builds a panel.
 */
package tv.accedo.nbcu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.malinskiy.materialicons.Iconify;
import com.nbcuni.ucplay.R;

import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.assets.ContentItem;

/**
 * Static helpers shared by the screens. Texts come from the Localizer, so server strings win over
 * the packaged ones.
 */
public final class UIUtils {

    /**
     * The empty-state and error panels: each option has its icon, title, message and the label of
     * the button shown when the caller gives a listener.
     */
    public enum OnboardingOptions {
        /**
         * Each entry is icon, title, message and button label, in the constructor's order. The two
         * log-in panels use the login title as their button label.
         */
        API_ERROR(Iconify.IconValue.zmdi_alert_circle, R.string.onboarding_api_error_title, R.string.onboarding_api_error_message, R.string.onboarding_api_error_button),
        FAVOURITES_EMPTY(Iconify.IconValue.zmdi_favorite_outline, R.string.onboarding_favourites_empty_title, R.string.onboarding_favourites_empty_message, R.string.button_ok),
        FAVOURITES_LOG_IN(Iconify.IconValue.zmdi_favorite, R.string.onboarding_favourites_log_in_title, R.string.onboarding_favourites_log_in_message, R.string.login_title),
        NOT_AVAILABLE(Iconify.IconValue.zmdi_block, R.string.onboarding_not_available_title, R.string.onboarding_not_available_message, R.string.button_ok),
        NO_NETWORK(Iconify.IconValue.zmdi_wifi_off, R.string.onboarding_no_network_title, R.string.alert_connection_error, R.string.onboarding_no_network_button),
        WATCH_LATER_EMPTY(Iconify.IconValue.zmdi_time, R.string.onboarding_watch_later_empty_title, R.string.onboarding_watch_later_empty_message, R.string.button_ok),
        WATCH_LATER_LOG_IN(Iconify.IconValue.zmdi_time, R.string.onboarding_watch_later_log_in_title, R.string.onboarding_watch_later_log_in_message, R.string.login_title);

        private final Iconify.IconValue icon;
        private final int title, message, button;

        OnboardingOptions(Iconify.IconValue icon, int title, int message, int button) {
            this.icon = icon;
            this.title = title;
            this.message = message;
            this.button = button;
        }
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private UIUtils() {
    }

    public static String getDeviceId(Context context) {
        // The secure-settings ANDROID_ID, read through the context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The active connection's type name, such as "WIFI" or "MOBILE", or "" when offline.
     */
    public static String getNetWorkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives "".
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    /**
     * Day of the month as an ordinal: 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st; Spanish
     * writes 1º.
     */
    public static String ordinal(int day) {
        Locale locale = AppConfig.Localizer.getInstance().locale;
        // Spanish is checked first, so it never gets the English suffixes.
        if (locale != null && "es".equals(locale.getLanguage())) {
            return day + "º";
        }
        // Example: 11, 12, 13 and 111 give "th"; 21 gives 21st, 22 gives 22nd and 103 gives 103rd.
        if (day % 100 >= 11 && day % 100 <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32.0 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * An expiry time in epoch ms is past; 0 means the item has no expiry.
     */
    public static boolean isExpired(long expires) {
        // Negative values also count as having no expiry.
        return expires > 0 && expires < System.currentTimeMillis();
    }

    /**
     * "Expired", or the time left in whole days, else hours, else "less than an hour"; empty for an
     * item with no expiry (0).
     */
    public static CharSequence getExpiringText(long expires) {
        if (expires <= 0) {
            return "";
        }
        AppConfig config = AppConfig.Localizer.getInstance();
        // Measured against the clock at the moment of the call, so the returned text does not
        // update as time passes.
        long left = expires - System.currentTimeMillis();
        if (left <= 0) {
            return config.getString(R.string.expiry_expired);
        }
        // Whole units round down: 47 hours left shows as 1 day, and 59 minutes left is 0 hours,
        // which falls through to expiry_soon.
        long days = TimeUnit.MILLISECONDS.toDays(left);
        if (days > 0) {
            // The singular string is used only when the count is exactly 1.
            return config.getFormattedString(days == 1 ? R.string.expiry_days_one : R.string.expiry_days_others, days);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(left);
        if (hours > 0) {
            return config.getFormattedString(hours == 1 ? R.string.expiry_hours_one : R.string.expiry_hours_others, hours);
        }
        return config.getString(R.string.expiry_soon);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, AppConfig.Localizer.getInstance().getString(resId), Toast.LENGTH_SHORT).show();
    }

    public static void showErrorDialog(Context context, int resId) {
        showErrorDialog(context, AppConfig.Localizer.getInstance().getString(resId));
    }

    public static void showErrorDialog(Context context, String message) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(AppConfig.Localizer.getInstance().getString(R.string.button_ok), null)
                .show();
    }

    /**
     * The Cast description of an item: DRM items play the Widevine URL as DASH, others the public
     * URL as HLS. The custom data (PlayerActivity's playback request) carries the item id, which the
     * Cast progress code reads back.
     */
    public static MediaInfo contentItemToMediaInfo(ContentItem item, boolean isDrm, JSONObject customData) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        metadata.putString(MediaMetadata.KEY_SUBTITLE, item.getSubtitle());
        // An image is added only when the item has one, so the metadata may carry no image.
        if (!TextUtils.isEmpty(item.getImage())) {
            metadata.addImage(new WebImage(Uri.parse(item.getImage())));
        }
        // isDrm picks both the URL and the content type, so the two always match.
        return new MediaInfo.Builder(isDrm ? item.getVideo().getWidevineUrl() : item.getVideo().getPublicUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(isDrm ? "application/dash+xml" : "application/x-mpegurl")
                .setMetadata(metadata)
                .setCustomData(customData)
                .build();
    }

    public static void showOnboardingView(View container, OnboardingOptions option) {
        showOnboardingView(container, option, null);
    }

    /**
     * Fills the container (a ViewGroup) with the option's panel and shows it; the button is shown
     * only with a listener.
     */
    public static void showOnboardingView(View container, OnboardingOptions option, View.OnClickListener buttonListener) {
        // A container that is not a ViewGroup makes this cast throw ClassCastException.
        ViewGroup group = (ViewGroup) container;
        // Old children are removed first, so a second call swaps the panel rather than stacking
        // another one.
        group.removeAllViews();
        LayoutInflater.from(container.getContext()).inflate(R.layout.onboarding_view, group, true);
        AppConfig config = AppConfig.Localizer.getInstance();
        Iconify.setIcon((TextView) group.findViewById(R.id.onboardingIcon), option.icon);
        ((TextView) group.findViewById(R.id.onboardingTitle)).setText(config.getString(option.title));
        ((TextView) group.findViewById(R.id.onboardingMessage)).setText(config.getString(option.message));
        TextView button = (TextView) group.findViewById(R.id.onboardingButton);
        // Without a listener the button is GONE and takes no space, and its label is set only when
        // it is shown.
        if (buttonListener != null) {
            button.setText(config.getString(option.button));
            button.setOnClickListener(buttonListener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        // The container itself is made visible last, so a container that was hidden shows the new
        // panel.
        container.setVisibility(View.VISIBLE);
    }
}
