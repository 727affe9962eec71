package com.talrano.hbosdk.apiResponse;

/**
 * Same shape as APIInfoResponse: forwards release ID, version, build, date and platform to
 * inherited setters.
 */
public class SDKInfoResponse extends BaseBackendInfo
{
	public SDKInfoResponse(String releaseID, String version, String build, String date, String platform)
	{
		this.setBuild(build);
		this.setDate(date);
		this.setPlatform(platform);
		this.setReleaseID(releaseID);
		this.setVersion(version);
	}
}
