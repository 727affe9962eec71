/*
 * Carries the token to validate and the callback that receives the result, both set once at
 * construction.
 */
package com.talrano.hbosdk.apiRequest;

import com.talrano.hbosdk.HBOApiCallback;

public class ValidateTokenRequest extends BaseApiRequest
{
	//Instance Members
	private String token;
	
	/**
	 * The token is sent as given, so one from authorize goes out already encoded.
	 */
	public ValidateTokenRequest(String token, HBOApiCallback callback)
	{
		this.token = token;
		this.setCallback(callback);
	}
	
	public String getToken()
	{
		return token;
	}
}
