/*
 * Holds a token validation status and a flag derived from it; before any status is set, the status
 * is null and the flag false.
 */
package com.talrano.hbosdk.apiResponse;

public class ValidateTokenResponse extends BaseApiResponse
{
	//Instance Members
	private String validationStatus;
	private boolean isValidToken;
	
	public ValidateTokenResponse()
	{
		
	}
	
	public String getValidationStatus()
	{
		return validationStatus;
	}

	public void setValidationStatus(String validationStatus)
	{
		this.validationStatus = validationStatus;
		// True only for the exact, case-sensitive "VALID_TOKEN"; any other status gives false, and
		// a null status throws NullPointerException.
		this.setValidToken(validationStatus.equals("VALID_TOKEN"));
	}
	
	public boolean isValidToken()
	{
		return isValidToken;
	}
	
	/**
	 * Protected, so code outside this package and its subclasses can set the flag only through
	 * setValidationStatus.
	 */
	protected void setValidToken(boolean isValidToken)
	{
		this.isValidToken = isValidToken;
	}
}
