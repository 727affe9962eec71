/*
 * Pairs a PIN with whether it was accepted. The PIN is fixed at construction, while the validity
 * flag can still be changed through its setter.
 */
package com.talrano.hbosdk.apiResponse;

public class ValidatePinResult extends BaseApiResponse
{
	//Instance Members
	private String pin;
	private boolean validPin;
	
	public ValidatePinResult(String pin, boolean validPin)
	{
		this.pin = pin;
		this.setValidPin(validPin);
	}

	public String getPin()
	{
		return pin;
	}

	public boolean isValidPin()
	{
		return validPin;
	}

	public void setValidPin(boolean validPin)
	{
		this.validPin = validPin;
	}
}
