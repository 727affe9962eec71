/*
 * Holds a list of RatingRestrictions entries.
 */
package com.talrano.hbosdk.apiResponse;

import com.talrano.hbosdk.RatingRestrictions;

import java.util.ArrayList;

public class RatingRestrictionsResult extends BaseApiResponse
{
	//Instance Members
	private ArrayList<RatingRestrictions> ratingRestrictions;
	
	public RatingRestrictionsResult()
	{
		// Starts with an empty list, so callers can iterate or add without a null check;
		// getRatingRestrictions returns the same list object, so changes to it show up here.
		this.setRatingRestrictions(new ArrayList());
	}

	public ArrayList<RatingRestrictions> getRatingRestrictions()
	{
		return ratingRestrictions;
	}

	public void setRatingRestrictions(ArrayList<RatingRestrictions> ratingRestrictions)
	{
		this.ratingRestrictions = ratingRestrictions;
	}
}
