/*
 * Adds five plain string release fields to the error code and description of a base result, all
 * null until set. Each has a matching getter and setter, and nothing checks or parses them, so the
 * date stays whatever text was set.
 */
package com.talrano.hbosdk.apiResponse;

/// <summary>
/// The release info of a backend part (web API or web SDK).
/// </summary>
public class BaseBackendInfo extends BaseApiResponse
{
	//Instance Members
	private String releaseID;
	private String version;
	private String build;
	private String date;
	private String platform;
	
	public String getReleaseID()
	{
		return releaseID;
	}

	public void setReleaseID(String releaseID)
	{
		this.releaseID = releaseID;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getBuild()
	{
		return build;
	}

	public void setBuild(String build)
	{
		this.build = build;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}
}
