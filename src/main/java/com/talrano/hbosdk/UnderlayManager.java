/*
 * Keeps one shared view in a static field and toggles its visibility; show and hide do nothing
 * until SetUnderlay stores a non-null view.
 */
package com.talrano.hbosdk;

import android.view.View;

public class UnderlayManager 
{
	//Static Members
	private static View UNDERLAY = null;
	
	public static void SetUnderlay(View v)
	{
		UnderlayManager.UNDERLAY = v;
	}
	
	public static void showUnderlay()
	{
		if(UnderlayManager.UNDERLAY != null)
		{
			UnderlayManager.UNDERLAY.setVisibility(View.VISIBLE);
		}
	}
	
	public static void hideUnderlay()
	{
		if(UnderlayManager.UNDERLAY != null)
		{
			// GONE, not INVISIBLE, so the hidden view also gives up its layout space.
			UnderlayManager.UNDERLAY.setVisibility(View.GONE);
		}
	}
}
