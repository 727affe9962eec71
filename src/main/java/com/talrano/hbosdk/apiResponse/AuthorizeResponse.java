/*
 * Holds an authorize call's outcome: an authorized flag, an error code, a token and a numeric
 * stream ID, all set through the constructor and changeable afterwards through setters.
 */
package com.talrano.hbosdk.apiResponse;

public class AuthorizeResponse extends BaseApiResponse
{
	//Instance Members
	private String authorizationErrorCode;
	private String token;
	/**
	 * Kept as an int, while EndStreamRequest takes the stream ID as a String, so the value needs
	 * converting between the two.
	 */
	private int streamID;
	private boolean isAuthorized;
	
	public AuthorizeResponse(String authorizationErrorCode, 
							 String token, 
							 int streamID, 
							 boolean isAuthorized)
	{
		// Each argument goes through its setter, in the parameter order error code, token, stream
		// ID, flag.
		this.setAuthorizationErrorCode(authorizationErrorCode);
		this.setToken(token);
		this.setStreamID(streamID);
		this.setAuthorized(isAuthorized);
	}

	public String getAuthorizationErrorCode()
	{
		return authorizationErrorCode;
	}

	public void setAuthorizationErrorCode(String authorizationErrorCode)
	{
		this.authorizationErrorCode = authorizationErrorCode;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public int getStreamID()
	{
		return streamID;
	}

	public void setStreamID(int streamID)
	{
		this.streamID = streamID;
	}

	public boolean isAuthorized()
	{
		return isAuthorized;
	}

	public void setAuthorized(boolean isAuthorized)
	{
		this.isAuthorized = isAuthorized;
	}
}
