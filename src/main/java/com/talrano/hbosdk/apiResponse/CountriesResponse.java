/*
 * The country list exists from construction, so getCountries never returns null and every caller
 * adds to the same list.
 */
package com.talrano.hbosdk.apiResponse;

import com.talrano.hbosdk.Country;

import java.util.ArrayList;

public class CountriesResponse extends BaseApiResponse
{
	//Instance Members
	private ArrayList<Country> countries = new ArrayList<Country>();
	
	/**
	 * Starts with an empty list, which getCountries callers fill in place.
	 */
	public ArrayList<Country> getCountries()
	{
		return countries;
	}
}
