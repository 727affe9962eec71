/*
 * Carries a PIN string and the callback for its validation; the constructor stores both without
 * checking the PIN.
 */
package com.talrano.hbosdk.apiRequest;

import com.talrano.hbosdk.HBOApiCallback;

public class ValidatePinRequest extends BaseApiRequest
{
	//Instance Members
	private String pin;
	
	public ValidatePinRequest(String pin, HBOApiCallback callback)
	{
		this.setPin(pin);
		this.setCallback(callback);
	}
	
	public String getPin()
	{
		return pin;
	}

	public void setPin(String pin)
	{
		this.pin = pin;
	}
}
