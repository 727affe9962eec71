/*
 * Holds the list of MVPD entries returned by a lookup.
 */
package com.talrano.hbosdk.apiResponse;

import com.talrano.hbosdk.MVPD;

import java.util.ArrayList;

public class MVPDsResponse extends BaseApiResponse
{
	//Instance Members
	private ArrayList<MVPD> mvpds;
	
	public MVPDsResponse()
	{
		// Starts with an empty list, so getMvpds is not null unless setMvpds is given null.
		this.setMvpds(new ArrayList());
	}
	
	public ArrayList<MVPD> getMvpds()
	{
		return mvpds;
	}

	public void setMvpds(ArrayList<MVPD> mvpds)
	{
		this.mvpds = mvpds;
	}
}
