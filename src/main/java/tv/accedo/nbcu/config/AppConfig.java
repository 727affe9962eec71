/*
 * Holds app-wide configuration in one shared instance reached through Localizer: language string
 * tables, country, locale, time zone, feature flags, styles and tab settings. applyConfig copies a
 * server Config into these fields, and restoreSession rebuilds the same state from the Base64 JSON
 * login response saved in preferences. Lookups such as getString, translate and getCalendar then
 * read the applied locale and tables, and fall back to Android resources. The preferences and
 * resources fields must be set before applyConfig runs, since it reads both.
 */
package tv.accedo.nbcu.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Base64;

import com.google.api.client.json.jackson2.JacksonFactory;
import com.nbcuni.ucplay.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.assets.Config;
import tv.accedo.nbcu.models.assets.Strings;
import tv.accedo.nbcu.models.assets.Styles;
import tv.accedo.nbcu.models.responses.AuthoriseResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker;

public final class AppConfig {
    private Strings strings;
    public Strings genreStrings;
    private Strings categoryStrings;
    public Strings ratingStrings;

    public String countryCode;
    public Locale locale;
    public String siteEmail;
    public String preRollUrl;
    public TimeZone timeZone;
    public boolean hdAvailable;
    public HashMap<String, Boolean> featureFlags;
    public String accountId;
    public LinkedHashMap<String, String> countries, timezones;
    public Preferences preferences;
    public Resources resources;

    /**
     * When true, styles from the server config are used if present; otherwise the bundled
     * styles.json asset is parsed.
     */
    boolean stylesEnabled = true;

    public ArrayList<Config.HomeButtonType> footerButtons;
    public boolean browseHasType, browseHasGenre, listsHasType, listsHasGenre;

    private AppConfig() {
    }

    /**
     * Rebuilds the config and tracker token from the saved login response unless the tracker
     * already has a token, in which case it returns true at once. Returns false when the saved
     * entry fails to decode, parse or apply.
     */
    public final boolean restoreSession(Context context) {
        if (!AnalyticsTracker.TrackerHolder.getInstance().hasToken()) {
            try {
                String accessTokenEncoded = preferences.sharedPrefs.getString("authoriseData", null);

                AuthoriseResponse authorise = accessTokenEncoded != null ?
                        JacksonFactory.getDefaultInstance().fromString(new String(Base64.decode(accessTokenEncoded, Base64.DEFAULT)), AuthoriseResponse.class) : null;
                // A null authorise makes this line throw, so a missing entry also ends in the
                // catch and returns false.
                applyConfig(authorise.getConfig());
                AnalyticsTracker.TrackerHolder.getInstance().token = authorise.getAccessToken();


            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The API base URL and cache directory switch to production only after a successful
            // restore.
            APIConstants.URL_BASE = resources.getString(R.string.api_url_prod);
            APIConstants.CACHE_DIR = "prod";


        }
        return true;
    }

    /**
     * Each field is replaced only when the config supplies a non-null or non-empty value, so a
     * partial config keeps earlier settings; a null config changes nothing.
     */
    public final void applyConfig(Config config) {
        if (config == null)
            return;

        if (config.getStrings() != null)
            strings = config.getStrings();
        if (config.getGenre() != null)
            genreStrings = config.getGenre();
        if (config.getCategories() != null)
            categoryStrings = config.getCategories();
        if (config.getRatings() != null)
            ratingStrings = config.getRatings();
        if (!TextUtils.isEmpty(config.getSiteEmail()))
            siteEmail = config.getSiteEmail();
        if (config.getVast() != null)
            preRollUrl = config.getVast().getPreRoll();

        if (config.getThePlatform() != null) {
            if (!TextUtils.isEmpty(config.getThePlatform().getAccountId()))
                accountId = config.getThePlatform().getAccountId();
        }
        String timeZoneString = null;
        // A stored countryCode wins; the config's default country is used when none is stored or
        // the stored one is empty.
        if (preferences.contains("countryCode")) {
            countryCode = preferences.getString("countryCode", "");
            if (TextUtils.isEmpty(countryCode))
                if (!TextUtils.isEmpty(config.getDefaultCountry()))
                    countryCode = config.getDefaultCountry();
        } else {
            if (!TextUtils.isEmpty(config.getDefaultCountry()))
                countryCode = config.getDefaultCountry();

        }
        if (!TextUtils.isEmpty(config.getDefaultLanguage())) {

            locale = new Locale(config.getDefaultLanguage(), countryCode);
            Locale.setDefault(locale);
        }

        if (config.getCountries() != null)
            countries = config.getCountries();
        if (config.getTimezones() != null) {
            for (Map.Entry<String, String> entry : config.getTimezones().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Reduces each label to a GMT offset id when it contains one, e.g. "(UTC+05:30)
                // Chennai" becomes "GMT+05:30"; labels without an offset are stored unchanged.
                // timezones must already hold a map, since entries are added to it, not replaced.
                Matcher m = Pattern.compile("[+-]\\d+:\\d+").matcher(value);
                if (m.find())
                    value = "GMT" + m.group();
                timezones.put(key, value);

            }
        }
        try {
            if (preferences.contains("timeZoneString")) {
                timeZoneString = preferences.getString("timeZoneString", "");
            }
            // A non-empty stored timeZoneString wins over the config default; TimeZone.getTimeZone
            // falls back to GMT for an id it cannot parse.
            timeZone = TimeZone.getTimeZone(TextUtils.isEmpty(timeZoneString) ? config.getDefaultTimezone() : timeZoneString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        hdAvailable = config.isHDAvailable();

        if (stylesEnabled && config.getStyles() != null) {

            StyleManager.getInstance().styles = config.getStyles();
        } else {
            try {
                Styles styles = JacksonFactory.getDefaultInstance().createJsonParser(resources.getAssets().open("styles.json")).parseAndClose(Styles.class);
                StyleManager.getInstance().styles = styles;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        footerButtons = config.getFooterButtons();

        // The config must contain tabs with both browse and lists, or these lines throw.
        browseHasType = config.getTabs().getBrowse().getType() != null;
        browseHasGenre = config.getTabs().getBrowse().getGenre() != null;
        listsHasType = config.getTabs().getLists().getType() != null;
        listsHasGenre = config.getTabs().getLists().getGenre() != null;


        AnalyticsTracker.TrackerHolder.getUserSession().hboPaseo = config.getHboPaseo();


    }

    /**
     * Picks the Spanish table when the locale language is es, and the English table for any other
     * language.
     */
    private Map<String, String> currentStrings() {

        if (locale.getLanguage().equals("es")) {
            return strings.es;
        } else
            return strings.en;
    }


    /**
     * Returns the input unchanged when the table, the language map or the key is missing, or when
     * the input is empty.
     */
    public final String translate(Strings trstrings, String trstring){
        if(trstrings ==null || TextUtils.isEmpty(trstring))
            return trstring;
        Map<String, String> strings;
        if (locale.getLanguage().equals("es")) {
            strings = trstrings.es;
        } else
            strings = trstrings.en;
        if (strings != null && !strings.isEmpty()
                && strings.containsKey(trstring)) {

            return strings.get(trstring);
        }
        return trstring;
    }
    public final String translateGenre(String string) {

        return translate(genreStrings, string);
    }

    public final String translateCategory(String string) {
        return translate(categoryStrings, string);
    }

    public final Calendar getCalendar() {

        return Calendar.getInstance(timeZone, locale);

    }

    /**
     * The shared instance is created when Localizer is first loaded.
     */
    public static final class Localizer {
        private static final AppConfig INSTANCE = new AppConfig();

        public static AppConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Looks up the resource's entry name in the current language table; a missing entry or any
     * failure, such as no strings loaded yet, falls back to the Android string resource.
     */
    public final String getString(int resId) {
        try {
            String resName = resources.getResourceEntryName(resId);
            String result = currentStrings().get(resName);
            if (result == null)
                throw new Exception();
            return result;

        } catch (Exception e) {
            return resources.getString(resId);
        }

    }

    public final String getFormattedString(int resId, Object... formatArgs) {
        try {
            String resName = resources.getResourceEntryName(resId);
            String result = currentStrings().get(resName);
            // Normalises %s, %d and their first two positional forms to %@, then fills them left
            // to right; for example "%1$s of %2$s" with 3 and 10 gives "3 of 10". Surplus
            // placeholders stay as %@.
            result = result.replace("%d", "%@").replace("%s", "%@").
                    replace("%1$s", "%@").replace("%2$s", "%@").
                    replace("%1$d", "%@").replace("%2$d", "%@");
            for (Object o : formatArgs) {
                // replaceFirst treats the argument as a regex replacement, so an argument
                // containing $ or a backslash can throw and fall back to the resource.
                result = result.replaceFirst("%@", String.valueOf(o));
            }

            // An empty result, like a missing entry, falls back to the resource formatted by
            // Android.
            if (TextUtils.isEmpty(result))
                throw new Exception();


            return result;
        } catch (Exception e) {
            return resources.getString(resId, formatArgs);
        }

    }

    public final boolean isFeatureOn(String featureId) {
        // Returns false while no flags are loaded, and for a feature id not in them.
        if (featureFlags != null)
            return Boolean.TRUE.equals(featureFlags.get(featureId));
        else
            return false;
    }


    /**
     * Stores false rather than removing the id, so isFeatureOn reports it off; does nothing before
     * flags are loaded.
     */
    public final void clearFeature(String featureId) {

        if (featureFlags != null) {

            featureFlags.put(featureId, false);


        }
    }


}
