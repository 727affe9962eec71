/*
 * Adds the user name of a newly created account to a base result.
 */
package com.talrano.hbosdk.apiResponse;

public class NewUserResponse extends BaseApiResponse
{
	//Instance Members
	private String userName;
	
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
