/*
 * Holds the URL pieces and page names used to build and recognise the admin web pages; HBOSERVICE
 * and PARANTALCTRL are joined from PROTOCOL and HBO_DOMAIN when the class loads.
 */
package com.talrano.adminsdk;

public interface Constants {

	public static String PROTOCOL = "https://";
	public static String EQUALS = "=";
	public static String DOMAIN = "; domain=";
	public static String HBO_DOMAIN = "api.example";

	public final static String HBOSERVICE = PROTOCOL + HBO_DOMAIN
			+ "/tvewebapi/";

	public final static String PARANTALCTRL = PROTOCOL + HBO_DOMAIN
			+ "/tvewebapi/" + "/UserSettings.ashx";

	/**
	 * FINISH_URL and FINISH are both matched as substrings of loading URLs, and a match closes the
	 * hosting activity.
	 */
	public static final String FINISH_URL = "Finish.html";
	public static final String DEV_MGMT = "DeviceMgmt.ashx";
	public static final String CPANEL = "cpanel.aspx";

	public static final String FINISH = "Finish.html";
}
