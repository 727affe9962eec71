/*
 * Carries the ID of the stream to end and the callback to notify; the ID is a String here, whereas
 * AuthorizeResponse exposes it as an int.
 */
package com.talrano.hbosdk.apiRequest;

import com.talrano.hbosdk.HBOApiCallback;

public class EndStreamRequest extends BaseApiRequest
{
	//Instance Members
	private String streamID;
	
	public EndStreamRequest(String streamID, HBOApiCallback callback)
	{
		this.setStreamID(streamID);
		this.setCallback(callback);
	}
	
	public String getStreamID()
	{
		return streamID;
	}

	public void setStreamID(String streamID)
	{
		this.streamID = streamID;
	}
}
