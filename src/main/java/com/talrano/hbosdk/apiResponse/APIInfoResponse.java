package com.talrano.hbosdk.apiResponse;

/// <summary>
/// The info for the API.
/// </summary>
public class APIInfoResponse extends BaseBackendInfo
{
	/**
	 * Passes all five strings to setters inherited from BaseBackendInfo; note callers must give
	 * releaseID first, then version, build, date, platform.
	 */
	public APIInfoResponse(String releaseID, String version, String build, String date, String platform)
	{
		this.setBuild(build);
		this.setDate(date);
		this.setPlatform(platform);
		this.setReleaseID(releaseID);
		this.setVersion(version);
	}
}
