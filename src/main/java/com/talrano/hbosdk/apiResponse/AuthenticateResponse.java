/*
 * Result of an authentication call: a flag and an error code, both settable after construction.
 */
package com.talrano.hbosdk.apiResponse;

public class AuthenticateResponse extends BaseApiResponse
{
	//Instance Members
	private boolean isAuthenticated;
	private String authenticationErrorCode;
	
	public AuthenticateResponse()
	{
		// Starts unauthenticated with an empty error code instead of null, so both getters are
		// usable before any setter runs.
		this.isAuthenticated = false;
		this.authenticationErrorCode = "";
	}
	
	public boolean isAuthenticated()
	{
		return isAuthenticated;
	}

	public void setAuthenticated(boolean isAuthenticated)
	{
		this.isAuthenticated = isAuthenticated;
	}

	public String getAuthenticationErrorCode()
	{
		return authenticationErrorCode;
	}

	public void setAuthenticationErrorCode(String authenticationErrorCode)
	{
		this.authenticationErrorCode = authenticationErrorCode;
	}
}
