/*
 * Banner variant whose load only hides the ad area through the base class's hideAd.
 */
package com.minolor.ads;

import android.app.Activity;

public final class AlternateAdBanner extends AdBanner 
{
	public AlternateAdBanner(Activity activity, String adUnitId, String adTag) 
	{
		super(activity, adUnitId, adTag);
	}
	
	@Override
	public final void load()
	{
		hideAd();
	}
}
