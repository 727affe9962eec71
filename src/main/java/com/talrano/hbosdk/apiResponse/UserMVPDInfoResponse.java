/*
 * Carries five strings fixed at construction, with getters only, alongside the settable error code
 * and description of the base result. The constructor takes them in getter order: display name,
 * mobile logo, desktop logo, country and user id.
 */
package com.talrano.hbosdk.apiResponse;

public class UserMVPDInfoResponse extends BaseApiResponse
{
	//Instance Members
	private String displayName;
	private String mobileLogoURL;
	private String desktopLogoURL;
	private String country;
	private String userId;
	
	public UserMVPDInfoResponse(String displayName, String mobileLogoURL, String desktopLogoURL, String country, String userId)
	{
		this.displayName = displayName;
		this.mobileLogoURL = mobileLogoURL;
		this.desktopLogoURL = desktopLogoURL;
		this.country = country;
		this.userId = userId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getMobileLogoURL()
	{
		return mobileLogoURL;
	}

	public String getDesktopLogoURL()
	{
		return desktopLogoURL;
	}

	public String getCountry()
	{
		return country;
	}

	public String getUserId()
	{
		return userId;
	}
}
