/*
 * Maps a configuration JSON object onto fields through google-http-client @Key annotations. A name
 * given inside @Key overrides the field name, so hyphenated or underscored JSON keys land on
 * camelCase fields. Nested objects parse into their own model types, and the getters and setters
 * simply read and write each field. toString prints every field except tabs, for logging.
 */
package tv.accedo.nbcu.models.assets;

import com.google.api.client.util.Key;
import com.google.api.client.util.NullValue;
import com.google.api.client.util.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Config {

    /**
     * Package-private where its neighbours are private; the parser fills it by reflection either
     * way, from the "channel-logo" key.
     */
    @Key( "channel-logo" )
    String channelLogo;

    @Key
    private String version;

    @Key
    private String name;

    @Key
    private String description;

    @Key("site-name")
    private String siteName;

    @Key("site-email")
    private String siteEmail;

    /**
     * A primitive, so when "hd-available" is missing it reads as false rather than null.
     */
    @Key("hd-available")
    private boolean HDAvailable;

    /**
     * Parsed as a nested object from the "hbo_paseo" key; if the key is absent the field stays
     * null.
     */
    @Key("hbo_paseo")
    private HBOPaseo hboPaseo;

    @Key
    private ThePlatform thePlatform;

    @Key("default-language")
    private String defaultLanguage;

    @Key("default-country")
    private String defaultCountry;

    @Key("default-timezone")
    private String defaultTimezone;

    /**
     * LinkedHashMap keeps entries in the order the parser read them, so iterating countries or
     * timezones follows the order of the JSON.
     */
    @Key
    private LinkedHashMap<String, String> countries;

    @Key
    private LinkedHashMap<String, String> timezones;

    @Key
    private Splash splash;

    @Key
    private Vast vast;

    @Key
    private Styles styles;

    @Key
    private Strings strings;

    /**
     * genre, categories and ratings reuse the Strings type, so each one is parsed with the same
     * shape as the strings block.
     */
    @Key
    private Strings genre;

    @Key
    private Strings categories;

    @Key
    private Strings ratings;

    @Key("footer_buttons")
    private ArrayList<HomeButtonType> footerButtons;

    @Key("tabs")
    private TabsFilterConfig tabs;

    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteEmail() {
        return siteEmail;
    }

    public void setSiteEmail(String siteEmail) {
        this.siteEmail = siteEmail;
    }

    public boolean isHDAvailable() {
        return HDAvailable;
    }

    public void setHDAvailable(boolean HDAavailable) {
        this.HDAvailable = HDAavailable;
    }

    public HBOPaseo getHboPaseo() {
        return hboPaseo;
    }

    public void setHboPaseo(HBOPaseo hboPaseo) {
        this.hboPaseo = hboPaseo;
    }

    public ThePlatform getThePlatform() {
        return thePlatform;
    }

    public void setThePlatform(ThePlatform thePlatform) {
        this.thePlatform = thePlatform;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setDefaultCountry(String country) { this.defaultCountry = country; }

    public String getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultTimezone(String timezone) { this.defaultTimezone = timezone; }

    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    /**
     * Returns the stored map itself, so a caller's edits change this config.
     */
    public LinkedHashMap<String, String> getCountries() {
        return countries;
    }

    public void setCountries(LinkedHashMap<String, String> countries) {
        this.countries = countries;
    }

    public LinkedHashMap<String, String>  getTimezones() {
        return timezones;
    }

    public void setTimezones(LinkedHashMap<String, String> timezones) {
        this.timezones = timezones;
    }

    public Splash getSplash() {
        return splash;
    }

    public void setSplash(Splash splash) {
        this.splash = splash;
    }

    public Vast getVast() {
        return vast;
    }

    public void setVast(Vast vast) {
        this.vast = vast;
    }

    public Styles getStyles() {
        return styles;
    }

    public void setStyles(Styles styles) {
        this.styles = styles;
    }

    public Strings getStrings() {
        return strings;
    }

    public void setStrings(Strings strings) {
        this.strings = strings;
    }

    public Strings getGenre() {
        return genre;
    }

    public void setGenre(Strings genre) {
        this.genre = genre;
    }

    public Strings getCategories() {
        return categories;
    }

    public void setCategories(Strings categories) {
        this.categories = categories;
    }

    public Strings getRatings() {
        return ratings;
    }

    public void setRatings(Strings ratings) {
        this.ratings = ratings;
    }

    public ArrayList<HomeButtonType> getFooterButtons() {
        return footerButtons;
    }

    public void setFooterButtons(ArrayList<HomeButtonType> footerButtons) {
        this.footerButtons = footerButtons;
    }

    public void setTabs(TabsFilterConfig tabs) {
        this.tabs = tabs;
    }

    public TabsFilterConfig getTabs() {
        return tabs;
    }

    public static enum HomeButtonType {

        @Value("catchup")
        Catchup,
        @Value("watchlater")
        Watchlater,
        @Value("shows")
        Shows,
        @Value("movies")
        Movies,
        @Value("favourites")
        Favourites,
        @NullValue
        Null
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, nested objects append through their own
        // toString, and null fields print as "null".
        final StringBuilder sb = new StringBuilder();
        sb.append("Config{");
        sb.append("channelLogo='").append(channelLogo).append('\'');
        sb.append(", version='").append(version).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", siteName='").append(siteName).append('\'');
        sb.append(", siteEmail='").append(siteEmail).append('\'');
        sb.append(", HDAvailable=").append(HDAvailable);
        sb.append(", hboPaseo=").append(hboPaseo);
        sb.append(", thePlatform=").append(thePlatform);
        sb.append(", defaultLanguage='").append(defaultLanguage).append('\'');
        sb.append(", defaultCountry='").append(defaultCountry).append('\'');
        sb.append(", defaultTimezone='").append(defaultTimezone).append('\'');
        sb.append(", countries=").append(countries);
        sb.append(", timezones=").append(timezones);
        sb.append(", splash=").append(splash);
        sb.append(", vast=").append(vast);
        sb.append(", styles=").append(styles);
        sb.append(", strings=").append(strings);
        sb.append(", genre=").append(genre);
        sb.append(", categories=").append(categories);
        sb.append(", ratings=").append(ratings);
        sb.append(", footerButtons=").append(footerButtons);
        sb.append('}');
        return sb.toString();
    }
}
