/*
 * Holds the fixed strings that request code writes into the JSON body: parameter keys, action
 * names, accepted parameter values, and two mutable settings for the endpoint and cache folder.
 * APIRequest reads PARAM_ACCESS_TOKEN, PARAM_ACTION and PARAM_PARAMS to build the top-level body,
 * then posts it to URL_BASE. The remaining keys name entries that a caller can place in the params
 * map.
 */
package tv.accedo.nbcu.models;

/**
 * Declared abstract and holding only static members, so it serves as a namespace and cannot be
 * instantiated directly.
 */
public abstract class APIConstants {
    /**
     * APIRequest adds this top-level key only when the tracker reports a token, so a body built
     * without one has no such key at all.
     */
    public static final String PARAM_ACCESS_TOKEN = "access-token";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_CID = "cid";
    public static final String PARAM_RID = "rid";
    public static final String PARAM_PID = "pid";
    public static final String PARAM_USER_HASH = "user-hash";
    public static final String PARAM_USER_TOKEN = "user-token";
    public static final String PARAM_HBO_USER_ID = "hbo-user-id";
    public static final String PARAM_STREAM_ID = "stream-id";
    public static final String PARAM_DEVICE_ID = "device-id";
    public static final String PARAM_DEVICE_TYPE = "device-type";
    public static final String PARAM_API_KEY = "api-key";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DATE = "date";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_TIMEZONE = "timezone";
    public static final String PARAM_FID = "fid";
    public static final String PARAM_LIST_NAME = "list-name";
    public static final String PARAM_UPDATE_ACTION = "update-action";
    public static final String PARAM_ITEM_ID = "item-id";
    public static final String PARAM_CHANNEL_NAME = "channel-name";
    /**
     * Spelled with an underscore, unlike the hyphenated keys around it; the string goes on the
     * wire as written, so editing it changes the key the server receives.
     */
    public static final String PARAM_CHANNEL_FORMAT = "channel_format";
    public static final String PARAM_SEARCH_TERM = "search-term";
    public static final String PARAM_VALUE_1 = "value1";
    public static final String PARAM_VALUE_2 = "value2";

    // Actions
    public static final String ACTION_GET_PAGE = "get_page";
    /**
     * APIRequest places each ACTION_ value under PARAM_ACTION, beside the caller's params map.
     */
    public static final String ACTION_GET_ITEM = "get_item";
    public static final String ACTION_GET_LIST = "get_list";
    public static final String ACTION_AUTHENTICATE = "authenticate";
    public static final String ACTION_AUTHORISE = "authorise";
    public static final String ACTION_GET_SCHEDULE = "get_schedule";
    public static final String ACTION_PLAY_EVENT = "play_event";
    public static final String ACTION_UPDATE_LIST = "update_list";
    /**
     * Same text as VALUE_PAGE_SEARCH but a separate constant, so editing one leaves the other
     * unchanged.
     */
    public static final String ACTION_SEARCH = "search";

    // pages
    public static final String VALUE_PAGE_HOME = "home";
    public static final String VALUE_PAGE_CATCHUP = "catchup";
	public static final String VALUE_PAGE_SEARCH = "search";
    
    // device types
    public static final String VALUE_DEVICE_TYPE_PHONE = "phone";
    public static final String VALUE_DEVICE_TYPE_TABLET = "tablet";
    
    // watch list constants
    public static final String VALUE_LIST_WATCH_LATER = "watch_later";
    public static final String VALUE_LIST_FAVOURITE = "favourite";
    
    // update values
    public static final String VALUE_UPDATE_ADD = "add";
    public static final String VALUE_UPDATE_REMOVE = "remove";
    
    /**
     * Upper case, unlike the lower-case values elsewhere in this class; the exact case is what
     * gets sent.
     */
    public static final String VALUE_CHANNEL_FORMAT_SD = "SD";
    public static final String VALUE_CHANNEL_FORMAT_HD = "HD";

    // URLs
    public static String URL_BASE = "";
    /**
     * Like URL_BASE above, this is not final and starts empty. APIRequest posts to URL_BASE and
     * takes basic-auth credentials from its user-info part, so URL_BASE must be assigned before
     * the first request runs.
     */
    public static String CACHE_DIR = "";
    
    

    // cache constants
    public static final String CACHE_UAT = "uat";
    /**
     * Nothing in this class links these names to URL_BASE or CACHE_DIR.
     */
    public static final String CACHE_DEV = "dev";
    public static final String CACHE_PROD = "prod";
    
    /**
     * Ordinals follow declaration order (OnMediaStart is 0), so reordering changes any ordinal
     * that is stored or compared.
     */
    public enum MediaEvents {
        OnMediaStart, OnMediaPlaying, OnMediaPause;
    }
    

}
