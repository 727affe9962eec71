/*
 * Shared error code and description of every SDK result; an unset code reads as 0 and an unset
 * description as null.
 */
package com.talrano.hbosdk.apiResponse;

/**
 * Base of every SDK result: error code 1 on success, 0 on error (see Constants), with a description.
 */
public class BaseApiResponse
{
	//Instance Members
	private int errorCode;
	private String description;
	
	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
