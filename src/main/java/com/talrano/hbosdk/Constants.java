/*
 * Holds the shared constants the SDK builds its requests from. These are a root URL for each
 * environment, relative API paths that are appended to a root (IFrame loads ConnectingAPI.ROOT_URL
 * + AUTHENTICATE_URL), host names matching each root, fragments for assembling cookie strings,
 * JSON field names and the integer response status codes. Because this is an interface, every
 * field is implicitly public static final, and constant values are compiled into the classes that
 * read them, so those classes must be rebuilt when a value changes.
 */
package com.talrano.hbosdk;

public interface Constants {
	/**
	 * Same value as QA_ROOT_URL, but changing one does not change the other.
	 */
	public static final String HBOSERVICE = "https://qa.tvportal.example/tvewebapi/";		// QA Endpoint

	// Root URLs for the Different Environments
	public static final String DEV_ROOT_URL = "https://dev.tvportal.example/tvewebapi/";	// Development Endpoint
	public static final String STG_ROOT_URL = "https://stg.videoportal.example/tvewebapi/";  // Staging Endpoint
	public static final String QA_ROOT_URL = "https://qa.tvportal.example/tvewebapi/";		// QA Endpoint
	public static final String PRO_ROOT_URL = "https://www.videoportal.example/tvewebapi/";		// Production Endpoint

	/**
	 * Response status values: 1 for success and 0 for the error code, which goes with the fixed
	 * description two lines down.
	 */
	public final static int HBO_RESPONSE_SUCCESS = 1;
	public final static int HBO_RESPONSE_ERROR_CODE = 0;
	public final static String HBO_RESPONSE_ERROR_DESCRIPTION = "The response received by the server was not in the format expected. Please validate your request.";
	public final static String HBO_AUTH_EXPRESSION = "SAMLLogout";
	public final static String HBO_APPLICATION_ERROR_RESPONSE = "ApplicationError";
	public final static String HBO_AUTH_RESULT_RESPONSE = "AuthorizationResult";
	public final static String HBO_NEW_USER_RESPONSE = "NewUser";
	public final static String HBO_TOKEN_EXPRESSION = "; HBOTOken";
	/**
	 * Name of the server's auth cookie. IFrame tests the WebView cookie string for this same text
	 * as a literal rather than through this constant, so both must change together.
	 */
	public final static String HBO_SERVER_AUTH_COOKIE = ".ASPXUATH";

	// URL Suffixes for the various API calls
	public final static String GET_USER_MVPD_INFO_URL = "api/HBOEnabler/GetUserMvpd/";
	public static final String API_INFO_URL = "api/hboenabler/GetRelease/WebAPI/";
	public static final String AUTHORIZE_URL = "api/hboenabler/authorize/";
	public static final String AUTHENTICATE_URL = "api/hboenabler/authenticate";
	/**
	 * Ends in 'token=', so the token is concatenated straight onto the path and no separator is
	 * added.
	 */
	public static final String VALIDATE_URL = "api/hboenabler/validateToken?token=";
	public final static String SDK_INFO_URL = "api/hboenabler/GetRelease/WebSDK/";

	public static final String AUTH = "authenticate";
	public static final String IS_AUTH_START = "0";
	public static final String IS_AUTH_END = "1";
	public static final String AUTH_ERR_CODE_START = "1";
	public static final String AUTH_ERR_CODE_END = "13";

	/**
	 * Same host as the QA entry below and as the host inside the QA root URL.
	 */
	public static final String HBO_DOMAIN = "qa.tvportal.example";
	public static final String HBO_DOMAIN_QA = "qa.tvportal.example";
	public static final String HBO_DOMAIN_DEV = "dev.tvportal.example";
	public static final String HBO_DOMAIN_STG = "stg.videoportal.example";
	public static final String HBO_DOMAIN_PROD = "www.videoportal.example";

	public static final String LOGIN_URL = "MvpdLogin.aspx";
	public static final String PARANTALCTRL = "UserSettings.ashx";
	public static final String PARANTALCTRL_NEWUSER = "UserSettings.ashx?newUser=000";

	public static final String PROTOCOL = "https://";

	public static final String VALIDATE_PIN_URL = "api/hboenabler/ValidatePin/";
	public static final String USER_RATINGS = "api/hboenabler/getuserratings";
	public static final String IFRAME_START = "0";

	public static final String FUNCTION_ARG= "functionArguments";

	public static final String ENDPOINT= "endPoint";

	public static final String SAML = "SAMLEndpoint";
	public static final String RATING_NAME = "Rating";
	public static final String RATING_ID = "RatingId";
	public static final String RATING_CATEGORY = "CategoryType";
	
	public static final String COUNTRY_NAME = "Name";
	public static final String COUNTRY_ID = "CountryID";
	public static final String GETCOUNTRIES_URL = "api/hboenabler/GetCountries";
	public static final String REQUESTOR_URL = "api/hboenabler/setrequestor/";
	public static final String REQUESTOR_URL_2 = "api/hboenabler/setsdrequestor?requestorid=";
	public static final String SET_END_STREAM_TIME_URL = "api/hboenabler/setendstreamtime/";
	public static final String IMAGEURL = "imageURL";
	/**
	 * Pieces for hand-built cookie strings. IFrame joins a cookie's name and value with EQUALS, so
	 * name a and value b give 'a=b'.
	 */
	public static final String DOMAIN = "; domain=";
	public static final String EQUALS = "=";
	public static final String SEMICOLON = ";";

	public static final String AUTH_SUCCESS = "1Success Auth";
	/**
	 * Page name that both WebView activities look for in a starting URL; when they see it, they
	 * close themselves.
	 */
	public static final String FINISH = "Finish.html";
	public static final String LOGOUT_URL = "api/hboenabler/logout";
	/**
	 * Unlike the other paths, this is a complete address and is not appended to a root URL.
	 */
	public static final String LOGOUT_GET_URL = "http://sp.tvportal.example:8080/portal-sp/saml/logout/alias/defaultAlias";

	/**
	 * Same paths as API_INFO_URL and SDK_INFO_URL apart from letter case and the trailing slash,
	 * so appending a segment to these needs its own slash.
	 */
	public static final String API_VERSION_URL = "api/HBOEnabler/GetRelease/WebAPI";
	public static final String SDK_VERSION_URL = "api/HBOEnabler/GetRelease/WebSDK";
	
}
