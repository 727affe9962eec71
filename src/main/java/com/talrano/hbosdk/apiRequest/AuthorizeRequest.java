/*
 * Bundles the inputs for an authorize call: a resource ID, a user agent and two callbacks, one for
 * authorization and one passed as newUserCallback.
 */
package com.talrano.hbosdk.apiRequest;

import com.talrano.hbosdk.HBOApiCallback;

public class AuthorizeRequest extends BaseApiRequest
{
	//Instance Members
	private String resourceID;
	private String userAgent;
	private HBOApiCallback newUserCallback;
	private HBOApiCallback authorizeCallback;
	
	public AuthorizeRequest(String resourceID, String userAgent, HBOApiCallback authorizeCallback, HBOApiCallback newUserCallback)
	{
		this.setResourceID(resourceID);
		this.setUserAgent(userAgent);
		this.setAuthorizeCallback(authorizeCallback);
		this.setNewUserCallback(newUserCallback);
		
		// The authorize callback is also stored as the base request's general callback, so
		// getCallback returns it too; a later setAuthorizeCallback changes only the
		// authorizeCallback field, not that stored copy.
		this.setCallback(authorizeCallback);
	}

	public String getResourceID()
	{
		return resourceID;
	}

	public void setResourceID(String resourceID)
	{
		this.resourceID = resourceID;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public HBOApiCallback getNewUserCallback()
	{
		return newUserCallback;
	}

	public void setNewUserCallback(HBOApiCallback newUserCallback)
	{
		this.newUserCallback = newUserCallback;
	}

	public HBOApiCallback getAuthorizeCallback()
	{
		return authorizeCallback;
	}

	public void setAuthorizeCallback(HBOApiCallback authorizeCallback)
	{
		this.authorizeCallback = authorizeCallback;
	}
}
