package com.talrano.hbosdk.apiResponse;

/**
 * Declares nothing itself; it only gives BaseApiResponse a distinct type.
 */
public class SDRequestorResponse extends BaseApiResponse
{
}
