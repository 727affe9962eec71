/*
 * Builds the key-value maps sent with Adobe Mobile SDK analytics calls, and sends event hits.
 * loadConfig is guarded by the static configLoaded flag. It reads the bundled ADBMobileConfig.json
 * asset, sets analytics.ssl to true and rsids to a string resource, then passes the edited JSON to
 * Config.overrideConfigStream. trackEvent combines the map from buildGlobalParams (device,
 * network, clock and user fields) with a tag and an optional parameter, then sends both a state
 * hit and an action hit. buildContentParams turns one ContentItem into a separate map of content
 * fields, which trackEvent does not use. The Omniture interface holds every key string these maps
 * use.
 */
package tv.accedo.nbcu.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.nbcuni.ucplay.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.utils.UIUtils;

public final class AdobeAnalytics {

    /**
     * Shared formatter for two-digit day, two-digit month and four-digit year, separated by
     * slashes, in the device default time zone. It formats the current date (prop15) and content
     * expiry dates (prop21, eVar26).
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Becomes true only after Config has received the override stream. It stays false if any step
     * of loadConfig throws, so the next call runs the whole sequence again.
     */
    public static boolean configLoaded;

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this nested class. JVM
     * class initialization guarantees that this happens once.
     */
    private static final class InstanceHolder {
        private static final AdobeAnalytics INSTANCE = new AdobeAnalytics();
    }

    /**
     * Private, so the holder is the only source of an instance. The object has no state of its
     * own, because every field and method of the class is static.
     */
    private AdobeAnalytics() {}

    public static AdobeAnalytics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void loadConfig(Context context) {

        // Skips all work once an earlier call has set the flag.
        if (!configLoaded) {
            try {
                // The whole asset is read into one string and the stream is closed before parsing
                // begins.
                InputStream inputStream = context.getAssets().open("ADBMobileConfig.json");
                String buffer = IOUtils.toString(inputStream);
                inputStream.close();
                JSONObject jsonRoot = new JSONObject(buffer);

                // getJSONObject throws JSONException when the root has no analytics object. The
                // catch below absorbs it and leaves configLoaded false.
                JSONObject analytics = jsonRoot.getJSONObject("analytics");

                // force SSL
                analytics.put("ssl", true);

                analytics.getBoolean("ssl");

                // Replaces any rsids value from the asset with the string resource, so the asset's
                // own value never reaches the SDK.
                analytics.put("rsids", context.getString(R.string.omniture_rsid_release));

                // Serialises the edited tree back to text. The SDK receives this modified JSON,
                // not the raw asset.
                buffer = jsonRoot.toString();
                Config.overrideConfigStream(IOUtils.toInputStream(buffer));
                // Set last, so an exception at any earlier step leaves the flag false.
                configLoaded = true;
            } catch (IOException | JSONException | NullPointerException e) {
            }
        }
    }

    /**
     * Sends a state hit named by tag and an event6 action hit. Both carry the same map: the global
     * fields, plus tag under prop3 and eVar1, plus param under prop4.
     */
    public static void trackEvent(Context context, String tag, String param) {
        HashMap<String, Object> params = buildGlobalParams(context);
        params.put(Omniture.Camel_Case.PROP_3, tag);
        params.put(Omniture.Camel_Case.EVAR_1, tag);
        // TextUtils.isEmpty treats null and "" alike, so in either case prop4 is absent rather
        // than blank.
        if (!TextUtils.isEmpty(param))
            params.put(Omniture.Camel_Case.PROP_4, param);
        // The state call and the action call receive the same map instance.
        Analytics.trackState(tag, params);
        Analytics.trackAction(Omniture.ACTION_EVENT_6, params);
    }

    /**
     * Short form that leaves out eVar12, eVar13 and the playback duration fields, which are added
     * only when all is true.
     */
    public static HashMap<String, Object> buildContentParams(ContentItem item) {
        return buildContentParams(item, false);
    }

    /**
     * Builds content fields for one item. Each key is added only when its source exists, so the
     * map can hold any subset of the keys. When all is true it also adds eVar12 and eVar13. If the
     * session holds a playback for the item's id, it adds three duration fields as well.
     */
    public static HashMap<String, Object> buildContentParams(ContentItem item, boolean all) {
        HashMap<String, Object> params = new HashMap<>();

        // Populate only if these values are available in the content item
        if(item != null && item.getContentType() != null && item.getContentType().name() != null)
            params.put(Omniture.Camel_Case.PROP_2, item.getContentType().name());
        // eVar8 is put even when the title is null. HashMap accepts that, so the key is present
        // with a null value.
        params.put(Omniture.Camel_Case.EVAR_8, item.getTitle());

        // eVar11 joins genres with a comma and a space, and prop19 below joins them with a bare
        // comma. For example, [Drama, Crime] gives "Drama, Crime" and "Drama,Crime". prop19 is
        // also set for an empty list (as ""), while eVar11 needs at least one genre.
        if(item.getDetails() != null && item.getDetails().getGenre() != null && item.getDetails().getGenre().size() > 0)
            params.put(Omniture.Camel_Case.EVAR_11, TextUtils.join(", ", item.getDetails().getGenre()));
        // eVar9 and eVar10 are set only for episodes. prop25 and prop26 below carry the same
        // numbers for any item that has details.
        if(item.getContentType() == ContentItem.ContentType.Episode && item.getDetails() != null) {
            params.put(Omniture.Camel_Case.EVAR_9, item.getDetails().getSeasonNumber());
            params.put(Omniture.Camel_Case.EVAR_10, item.getDetails().getEpisodeNumber());
        }
        if(item.getDetails() != null && item.getDetails().getShowTitle() != null)
            params.put(Omniture.Camel_Case.PROP_30, item.getDetails().getShowTitle());
        if(item.getDetails() != null)
            params.put(Omniture.Camel_Case.PROP_25, item.getDetails().getEpisodeNumber());
        if(item.getDetails() != null)
            params.put(Omniture.Camel_Case.PROP_26, item.getDetails().getSeasonNumber());
        if(item != null && item.getVideo() != null )
            params.put(Omniture.Camel_Case.PROP_31, item.getVideo().getPid());
        if(item.getDetails() != null && item.getDetails().getGenre() != null)
            params.put(Omniture.Camel_Case.PROP_19, TextUtils.join(",", item.getDetails().getGenre()));
        // An expiry of -1 sends no date. Any other value is treated as epoch milliseconds and
        // formatted with dateFormat into both prop21 and eVar26.
        if(item.getDetails() != null && item.getDetails().getExpires() != -1) {
            params.put(Omniture.Camel_Case.PROP_21, dateFormat.format(new Date(item.getDetails().getExpires())));
            params.put(Omniture.Camel_Case.EVAR_26, dateFormat.format(new Date(item.getDetails().getExpires())));
        }

        // prop28 takes the video's title, not the item's title, and it needs details to be present
        // as well as the video.
        if(item.getDetails() != null && item.getVideo() != null )
            params.put(Omniture.Camel_Case.PROP_28, item.getVideo().getTitle());
        if(item.getDetails() != null && item.getDetails().getEpisodeTitle() != null) {
            params.put(Omniture.Camel_Case.PROP_24, item.getDetails().getEpisodeTitle());
            params.put(Omniture.Camel_Case.EVAR_29, item.getDetails().getEpisodeTitle());
        }

        // check content item
        if(item != null){
            if(item.getContentType() != null){
                // Only Episode, Video_page and Extra set eVar24. Any other type leaves the key
                // absent.
                switch (item.getContentType()){
                    case Episode:
                        params.put(Omniture.Camel_Case.EVAR_24, "Episode");
                        break;
                    case Video_page:
                    case Extra:
                        params.put(Omniture.Camel_Case.EVAR_24, "Clip");
                        break;
                }
            }
        }

        if (all)
        {
            if(item.getEvents() != null)
            params.put(Omniture.Camel_Case.EVAR_12,item.getEvents().getRid());
            // eVar13 is the title. For episodes it gains the season and episode numbers, each
            // joined by " | ". For example, title "Pilot", season 1 and episode 3 gives "Pilot | 1
            // | 3".
            String st = item.getTitle();
            if (item.getContentType() == ContentItem.ContentType.Episode && item.getDetails() != null)
                st = st+" | "+item.getDetails().getSeasonNumber()+" | "+item.getDetails().getEpisodeNumber();
            params.put(Omniture.Camel_Case.EVAR_13,st);

            // Populate this only if playback exists for current item,

            if(SessionState.SessionHolder.getInstance().hasPlayback(item.getId())) {
                // eVar15 holds the raw duration value. eVar27 and prop22 below hold the same value
                // formatted as hours and minutes.
                params.put(Omniture.Camel_Case.EVAR_15, SessionState.SessionHolder.getInstance().getPlayback(item.getId()).getDuration());
                // HH wraps at 24, so whole days are dropped. For example, 90000 seconds shows
                // "01:00".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                // The duration is multiplied by 1000, so it is read as seconds and formatted as a
                // time of day in UTC. For example, 5400 becomes 5,400,000 ms, which shows "01:30".
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                params.put(Omniture.Camel_Case.EVAR_27, sdf.format(
                        new Date(SessionState.SessionHolder.getInstance().getPlayback(item.getId()).getDuration() * 1000)
                ));
                params.put(Omniture.Camel_Case.PROP_22, sdf.format(
                        new Date(SessionState.SessionHolder.getInstance().getPlayback(item.getId()).getDuration() * 1000)
                ));
            }
        }

        return params;
    }

    /**
     * Collects session-wide fields into a prop map and an eVar map, then merges both into one
     * result. The two maps share no keys, so the order of the putAll calls does not matter. Each
     * clock field reads the current time with its own Calendar call.
     */
    public static HashMap<String, Object> buildGlobalParams(Context context) {
        HashMap<String, Object> globalParams = new HashMap<>();
        HashMap<String, Object> props = new HashMap<>();

        props.put(Omniture.Camel_Case.PROP_5, context.getString(R.string.omniture_division));
        props.put(Omniture.Camel_Case.PROP_6, context.getString(R.string.omniture_bussiness_unit));
        props.put(Omniture.Camel_Case.PROP_7, context.getString(R.string.omniture_app_name));
        props.put(Omniture.Camel_Case.PROP_8, getDeviceType(context));
        props.put(Omniture.Camel_Case.PROP_9, context.getString(R.string.omniture_app_name) + " | " + getDeviceType(context));
        props.put(Omniture.Camel_Case.PROP_10, "2.0 (56)");
        // "Online" or "Offline" depends only on whether the connection string is null or empty.
        // The same raw string is also sent in prop12, prop44, eVar21 and eVar44.
        props.put(Omniture.Camel_Case.PROP_11, TextUtils.isEmpty(UIUtils.getNetWorkConnection(context)) ? "Offline" : "Online");
        props.put(Omniture.Camel_Case.PROP_12, UIUtils.getNetWorkConnection(context));
        // Hour of day, 0 to 23, as text, taken in the device default time zone.
        props.put(Omniture.Camel_Case.PROP_13, String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        // Locale.US keeps the weekday name in English whatever the device language is.
        props.put(Omniture.Camel_Case.PROP_14, new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime()) );
        props.put(Omniture.Camel_Case.PROP_15, dateFormat.format(Calendar.getInstance().getTime()));
        props.put(Omniture.Camel_Case.PROP_16, "Android "+ Build.VERSION.RELEASE);
        // The country comes from the Localizer's countryCode, named in the device language; the
        // language comes from the device default locale. For example, country code "FR" on an
        // English device gives "France | English".
        props.put(Omniture.Camel_Case.PROP_17, new Locale("", AppConfig.Localizer.getInstance().countryCode).getDisplayCountry()  + " | " + Locale.getDefault().getDisplayLanguage());
        props.put(Omniture.Camel_Case.PROP_18, getSubscriptionStatus());
        // The user id is read from the tracker's user session on every call rather than stored.
        props.put(Omniture.Camel_Case.PROP_35, AnalyticsTracker.TrackerHolder.getUserSession().userId);
        props.put(Omniture.Camel_Case.PROP_44, UIUtils.getNetWorkConnection(context));
        props.put(Omniture.Camel_Case.PROP_33, getDayType());
        globalParams.putAll(props);

        HashMap<String, Object> temp = new HashMap<>();
        // Current local time as hours and minutes in the device default zone, unlike the UTC
        // formatting used for durations.
        temp.put(Omniture.Camel_Case.EVAR_4, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        temp.put(Omniture.Camel_Case.EVAR_5, new SimpleDateFormat("EEEE", Locale.US).format(Calendar.getInstance().getTime()));
        temp.put(Omniture.Camel_Case.EVAR_7, context.getString(R.string.omniture_bussiness_unit));
        temp.put(Omniture.Camel_Case.EVAR_16, context.getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Mobile");
        temp.put(Omniture.Camel_Case.EVAR_17, "Android");
        temp.put(Omniture.Camel_Case.EVAR_18, Build.VERSION.RELEASE);
        temp.put(Omniture.Camel_Case.EVAR_19, context.getString(R.string.omniture_app_name));
        temp.put(Omniture.Camel_Case.EVAR_20, "2.0 (56)");
        temp.put(Omniture.Camel_Case.EVAR_21, UIUtils.getNetWorkConnection(context));
        // Only the id of the Localizer's time zone is sent. The clock fields above use the device
        // default zone instead.
        temp.put(Omniture.Camel_Case.EVAR_22, AppConfig.Localizer.getInstance().timeZone.getID());
        temp.put(Omniture.Camel_Case.EVAR_35, AnalyticsTracker.TrackerHolder.getUserSession().userId);
        temp.put(Omniture.Camel_Case.EVAR_31, getSubscriptionStatus());
        temp.put(Omniture.Camel_Case.EVAR_44, UIUtils.getNetWorkConnection(context));
        temp.put(Omniture.Camel_Case.EVAR_33, getDayType());
        globalParams.putAll(temp);

        return globalParams;
    }

    private static String getDeviceType(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet)? "Tablet" : "Mobile";
    }

    /**
     * Returns "Yes" when the session holds a user token and "No" otherwise. The value is sent as
     * both prop18 and eVar31.
     */
    private static String getSubscriptionStatus() {
        return (SessionState.SessionHolder.getInstance().hasUserToken())? "Yes" : "No";
    }

    /**
     * Saturday and Sunday, in the device default time zone, give "Weekend". Every other day gives
     * "Weekday".
     */
    private static String getDayType() {
        int dayNumber = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return (dayNumber == Calendar.SATURDAY || dayNumber == Calendar.SUNDAY)? "Weekend" : "Weekday";
    }

    /**
     * Key strings for the context-data maps: the prop keys carry an "s." prefix and the eVar keys
     * do not. ACTION_EVENT_6 is the action name passed to trackAction.
     */
    private interface Omniture {

        String ACTION_EVENT_6 = "event6";

        interface Camel_Case {
            String PROP_2 = "s.prop2";
            String PROP_3 = "s.prop3";
            String PROP_4 = "s.prop4";
            String PROP_5 = "s.prop5";
            String PROP_6 = "s.prop6";
            String PROP_7 = "s.prop7";
            String PROP_8 = "s.prop8";
            String PROP_9 = "s.prop9";
            String PROP_10 = "s.prop10";
            String PROP_11 = "s.prop11";
            String PROP_12 = "s.prop12";
            String PROP_13 = "s.prop13";
            String PROP_14 = "s.prop14";
            String PROP_15 = "s.prop15";
            String PROP_16 = "s.prop16";
            String PROP_17 = "s.prop17";
            String PROP_18 = "s.prop18";
            String PROP_19 = "s.prop19";
            String PROP_21 = "s.prop21";
            String PROP_22 = "s.prop22";
            String PROP_24 = "s.prop24";
            String PROP_25 = "s.prop25";
            String PROP_26 = "s.prop26";
            String PROP_28 = "s.prop28";
            String PROP_30 = "s.prop30";
            String PROP_31 = "s.prop31";
            String PROP_33 = "s.prop33";
            String PROP_35 = "s.prop35";
            String PROP_44 = "s.prop44";

            String EVAR_1 = "eVar1";
            String EVAR_4 = "eVar4";
            String EVAR_5 = "eVar5";
            String EVAR_7 = "eVar7";
            String EVAR_8 = "eVar8";
            String EVAR_9 = "eVar9";
            String EVAR_10 = "eVar10";
            String EVAR_11 = "eVar11";
            String EVAR_12 = "eVar12";
            String EVAR_13 = "eVar13";
            String EVAR_15 = "eVar15";
            String EVAR_16 = "eVar16";
            String EVAR_17 = "eVar17";
            String EVAR_18 = "eVar18";
            String EVAR_19 = "eVar19";
            String EVAR_20 = "eVar20";
            String EVAR_21 = "eVar21";
            String EVAR_22 = "eVar22";
            String EVAR_24 = "eVar24";
            String EVAR_26 = "eVar26";
            String EVAR_27 = "eVar27";
            String EVAR_29 = "eVar29";
            String EVAR_31 = "eVar31";
            String EVAR_33 = "eVar33";
            String EVAR_35 = "eVar35";
            String EVAR_44 = "eVar44";

        }
    }


    /**
     * Callback that receives a tag together with the content item it relates to.
     */
    public interface OnUpdateListListener {
        void onUpdateList(String tag, ContentItem item);
    }
    public interface OnContentItemLoadedListener {
        void onContentItemLoaded(ContentItem item);
    }
}
