package com.talrano.hbosdk.apiResponse;

public class EndStreamResponse extends BaseApiResponse
{
	/**
	 * Adds no fields; this constructor adds nothing beyond BaseApiResponse's own.
	 */
	public EndStreamResponse()
	{
		
	}
}
