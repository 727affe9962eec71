/*
 * Base for request types; holds one callback, which AuthorizeRequest, EndStreamRequest and
 * ValidatePinRequest set in their constructors.
 */
package com.talrano.hbosdk.apiRequest;

import com.talrano.hbosdk.HBOApiCallback;

public class BaseApiRequest
{
	//Instance Members
	private HBOApiCallback callback;
	
	public HBOApiCallback getCallback()
	{
		return callback;
	}

	public void setCallback(HBOApiCallback callback)
	{
		this.callback = callback;
	}
}
